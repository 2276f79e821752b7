/*
 * Builds the Audio page list when the returned observable runs, reading the shared tab and video
 * maps at that moment. A first pass walks the resources of every tab and then every video, keeping
 * the mp3 resources that Mp3Downloader reports as downloaded. A second pass adds each video whose
 * original filename contains .mp3 or .wav and whose download path is not empty. Each hit is
 * wrapped in an AudioTabItem, which takes its time from the file's modification time, and the list
 * is sorted by that time, newest first.
 */
package com.brideno.refactor.download.usecase;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.usecase.base.UseCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * The downloaded audio: mp3 resources of every tab and video, and audio videos (mp3 / wav),
 * newest first.
 */
public class GettingAllAudioDownloadItemUseCase extends UseCase<List<TabItem>, Void> {

    @Override
    public Observable<List<TabItem>> buildUseCaseObservable(Void param) {
        return Observable.fromCallable(() -> {
            List<TabItem> items = new ArrayList<>();
            List<IItem> owners = new ArrayList<>(LVATabUtilities.vidAppTabs.values());
            owners.addAll(LVATabUtilities.vidAppVideos.values());
            for (IItem owner : owners) {
                // Any owner that is not a Tab is treated as a Video, so the two maps must hold
                // only these two types.
                List<Resource> resources = owner instanceof Tab ? ((Tab) owner).getResources() : ((Video) owner).getResources();
                if (resources == null)
                    continue;
                for (Resource resource : resources) {
                    // "mp3".equals(...) skips a resource whose type is null.
                    if (resource != null && "mp3".equals(resource.getType()) && Mp3Downloader.getInstance().hasDownloaded(resource))
                        items.add(new AudioTabItem(resource, owner, Mp3Downloader.getInstance().getDownloadFile(resource)));
                }
            }
            // A video can be listed twice: once for each downloaded mp3 resource it owns, and once
            // here as an audio video.
            for (Video video : LVATabUtilities.vidAppVideos.values()) {
                String name = video.getOriginalFilename();
                String path = VideoHelper.getUrlDownloadVideo(video);
                // The match uses contains, so a name such as "a.mp3.bak" also counts. An empty
                // path means no file was found on disk.
                if (name != null && (name.contains(".mp3") || name.contains(".wav")) && !path.isEmpty())
                    items.add(new AudioTabItem(video, video, new File(path)));
            }
            // Sorts by time in seconds, with b compared before a. For times 100 and 250, the 250
            // entry comes first, and entries from the same second keep their order.
            Collections.sort(items, (a, b) -> Integer.compare(b.getTime(), a.getTime()));
            return items;
        });
    }

    /**
     * A downloaded audio entry: a resource, or an audio video (then getIdResourced() is null).
     */
    public static class AudioTabItem extends TabItem implements IParamDownload {

        /**
         * Every IParamDownload method below delegates to this wrapped resource or video.
         */
        private final IParamDownload audio;

        /**
         * The owner supplies the child id and type. The file supplies the time, in seconds: 5000
         * ms becomes 5. A missing file gives 0, so it sorts last.
         */
        AudioTabItem(IParamDownload audio, IItem owner, File file) {
            this.audio = audio;
            setChildId(owner.getItemId());
            setType(owner.isCollection() ? "collection" : "video");
            setTime((int) (file.lastModified() / 1000));
        }

        @Override
        public String getItemNameOrTitle() {
            return audio.getTitle();
        }

        public String getIdResourced() {
            return audio instanceof Resource ? audio.getDownloadId() : null;
        }

        @Override
        public String getDownloadId() {
            return audio.getDownloadId();
        }

        @Override
        public String getParentId() {
            return audio.getParentId();
        }

        @Override
        public String getUrlPlay() {
            return audio.getUrlPlay();
        }

        @Override
        public String getTitle() {
            return audio.getTitle();
        }

        @Override
        public DataDownloadType getDataDownloadType() {
            return audio.getDataDownloadType();
        }
    }
}
