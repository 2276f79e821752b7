package com.brideno.refactor.handler.download;

import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.video.VideoHelper;

/**
 * Where a video of a downloaded collection (workout) lies on disk.
 */
public class WorkoutDownloadConfig {

    private final String realPath;

    private WorkoutDownloadConfig(String realPath) {
        this.realPath = realPath;
    }

    /**
     * Null unless the collection finished downloading and the video's file is there.
     */
    public static WorkoutDownloadConfig getInstance(Tab collection, Video video) {
        String path = VideoHelper.getUrlDownloadVideo(video);
        if (!DownloadSharePreferences.getInstance().getStatusCollection(collection.getTabId()).equals("downloaded") || path.isEmpty())
            return null;
        return new WorkoutDownloadConfig(path);
    }

    public String getRealPath() {
        return realPath;
    }
}
