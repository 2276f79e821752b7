/*
 * Deletes downloaded items from a list that can mix audio and video downloads. deleteResource
 * sends AudioTabItem rows that have a resource id to the MP3 downloader. Every other row,
 * including an audio row without an id, goes to the video downloader. Both paths end in
 * updateAdapter, which drops the row, redraws the list and reloads the audio screen.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;
import com.brideno.refactor.download.video.VideoDownloader;

public class DownloadedAudioAdapter extends BaseDownloadedVideoAdapter {
    public DownloadedAudioAdapter(LayoutInflater inflater, Tab tab, int tempNbr) {
        super(inflater, tab, tempNbr,false);
    }

    @Override
    protected void deleteResource(TabItem tabItem, int position) {
        if (tabItem instanceof GettingAllAudioDownloadItemUseCase.AudioTabItem) {
            deleteAudio((GettingAllAudioDownloadItemUseCase.AudioTabItem) tabItem, position);
        } else {
            deleteVideo(tabItem, position);
        }
    }

    private void deleteAudio(GettingAllAudioDownloadItemUseCase.AudioTabItem tabItem, int position) {
        // A null resource id means there is no audio download record for the row, so it is deleted
        // as a video download instead.
        if (tabItem.getIdResourced() != null) {
            Mp3Downloader.getInstance().deleteDownloaded(tabItem);
            updateAdapter(position);
        } else {
            deleteVideo(tabItem, position);
        }
    }

    private void updateAdapter(int position) {
        // Removes by index, so position must still point at this row in dataSource when the delete
        // runs.
        dataSource.remove(position);
        notifyDataSetChanged();
        Utilities.reloadAudioFragment();
    }

    private void deleteVideo(TabItem tabItem, int position) {
        Video video = tabItem.getVideo();
        VideoDownloader.getInstance().deleteDownloadFile(video);
        updateAdapter(position);
    }

    @Override
    protected void moreResource(TabItem tabItem, int position) { }

    @Override
    public String getTemplateName() {
        return "";
    }
}
