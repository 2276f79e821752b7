/*
 * Clears one tab's download state: its collection status, the file of each resource (chosen by
 * type), and the videos among its items that the caller listed. Items whose child id is not in the
 * video map are skipped, so nested collections need their own call.
 */
package com.brideno.refactor.download.usecase;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.jpg.JPGDownloader;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.png.PNGDownloader;
import com.brideno.refactor.download.video.VideoHelper;

import java.util.Set;

/**
 * Removes one collection level from disk: its status, its resource files, and those of its
 * videos listed for deletion. A video also downloaded on its own ("collection") keeps its file.
 */
public class DeleteResourceCollectionHelper {

    public static void removeCollectionDownload(Tab tab, Set<String> videoIdsToDelete) {
        DownloadSharePreferences prefs = DownloadSharePreferences.getInstance();
        // The collection status is cleared first, so the tab no longer reads as downloaded while
        // its files are being deleted.
        prefs.removeCollection(tab.getTabId());
        if (tab.hasResources()) {
            for (Resource resource : tab.getResources()) {
                if (resource == null)
                    continue;
                // The match is case-sensitive, and any other type deletes no file, though its
                // status is still removed below.
                switch (resource.getType()) {
                    case "png":
                        PNGDownloader.getInstance().deleteDownloaded(resource);
                        break;
                    case "pdf":
                        PDFDownloader.getInstance().deleteDownloaded(resource);
                        break;
                    case "mp3":
                        Mp3Downloader.getInstance().deleteDownloaded(resource);
                        break;
                    case "jpg":
                        JPGDownloader.getInstance().deleteDownloaded(resource);
                        break;
                }
                prefs.removeResource(resource.getResourceId());
            }
        }
        if (!tab.hasChildren())
            return;
        for (TabItem item : tab.getItemList()) {
            Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
            // Only videos the caller listed are touched, so leaving an id out of the set keeps a
            // video that another collection still needs.
            if (video == null || !videoIdsToDelete.contains(video.getVideoId()))
                continue;
            // The status must be read before removeVideo clears it; swapping the two steps would
            // delete every listed video's file.
            if (!prefs.getStatusVideo(video.getVideoId()).equals("collection"))
                VideoHelper.delete(video);
            // The video's status is removed whether or not its file was deleted.
            prefs.removeVideo(video.getVideoId());
        }
    }
}
