/*
 * Marks a collection tree for download in DownloadSharePreferences. setupCollectionDownload
 * records the root, then setup recurses through sub-collections looked up in vidAppTabs. Each
 * downloadable collection not yet "downloaded" is marked "waiting". The same goes for its png,
 * pdf, mp3 and jpg resources that are not downloaded, and for its videos that have no status yet.
 */
package com.brideno.refactor.download.usecase;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoDownloader;

import java.util.Arrays;

/**
 * Queues a collection: records the root and marks the collection, its downloadable
 * sub-collections, videos and png/pdf/mp3/jpg resources "waiting". Finished items keep
 * "downloaded"; a video already downloaded on its own becomes "collection".
 */
public class SettingUpCollectionDownloadHelper {

    public static void setupCollectionDownload(Tab root) {
        DownloadSharePreferences.getInstance().addRootCollection(root.getTabId());
        setup(root);
    }

    private static void setup(Tab tab) {
        DownloadSharePreferences prefs = DownloadSharePreferences.getInstance();
        // A collection that is not downloadable, or is already "downloaded", is skipped together
        // with all of its children.
        if (!CollectionDownloadHelper.isDownloadableCollection(tab) || prefs.getStatusCollection(tab.getTabId()).equals("downloaded"))
            return;
        prefs.addPendingCollections(tab.getTabId(), "waiting");
        if (tab.hasResources()) {
            for (Resource resource : tab.getResources()) {
                // A resource with a null type matches none of the four listed types.
                if (resource != null && Arrays.asList("png", "pdf", "mp3", "jpg").contains(resource.getType())
                        && !prefs.getStatusResource(resource.getResourceId()).equals("downloaded"))
                    prefs.addPendingResource(resource.getResourceId(), "waiting");
            }
        }
        for (TabItem item : tab.getItemList()) {
            if (item.isCollection()) {
                Tab subTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                // A sub-collection missing from vidAppTabs is skipped silently.
                if (subTab != null)
                    setup(subTab);
                continue;
            }
            Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
            // Any existing video status is left as it is, so queueing again never resets progress.
            if (video == null || !TextUtils.isEmpty(prefs.getStatusVideo(video.getVideoId())))
                continue;
            // A video already downloaded on its own is marked "collection", which keeps it listed
            // on the Downloads page.
            boolean downloaded = VideoDownloader.getInstance().getDownloadStatus(video) == DownloadStatus.DOWNLOADED;
            prefs.addPendingVideos(video.getVideoId(), downloaded ? "collection" : "waiting");
        }
    }
}
