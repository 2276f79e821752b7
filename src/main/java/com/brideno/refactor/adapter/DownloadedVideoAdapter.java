/*
 * Deletes either a downloaded video or a whole downloaded collection from a list, then redraws the
 * list and reloads the download screen. A collection row is deleted through its Tab. A single
 * video is handled according to the status stored for its id in DownloadSharePreferences.
 */
package com.brideno.refactor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.video.VideoDownloader;

public class DownloadedVideoAdapter extends BaseDownloadedVideoAdapter {
    public DownloadedVideoAdapter(LayoutInflater inflater, Tab tab, int tempNbr) {
        super(inflater, tab, tempNbr,false);
    }

    @Override
    protected void deleteResource(TabItem tabItem, int position) {
        if (tabItem.isCollection()) {
            Tab tab = tabItem.getTab();
            if (tab != null) {
                CollectionDownloader.getInstance().deleteDownloaded(tab);
                dataSource.remove(position);
            }
        } else {
            Video video = tabItem.getVideo();
            if (video != null) {
                String status = DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId());
                // An empty status deletes the file itself. A status of "collection" keeps the file
                // and records the id as pending with "downloaded". Any other status only removes
                // the row.
                if (TextUtils.isEmpty(status)) {
                    VideoDownloader.getInstance().deleteDownloadFile(video);
                } else if (status.equals("collection")) {
                    DownloadSharePreferences.getInstance().addPendingVideos(video.getVideoId(), "downloaded");
                }
                dataSource.remove(position);
            }
        }
        // Runs even when the tab or video was null and no row was removed.
        notifyDataSetChanged();
        Utilities.reloadDownloadFragment();
    }

    @Override
    protected void moreResource(TabItem tabItem, int position) { }

    @Override
    public String getTemplateName() {
        return "";
    }
}
