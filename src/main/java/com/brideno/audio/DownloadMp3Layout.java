/*
 * Draws the download control of one audio Resource and turns its clicks into Mp3Downloader calls.
 * Its states are pending, downloading with a bar and percent, and completed, and each switch goes
 * through show(), which resets the other widgets. A disabled control, or one with no resource or a
 * completed download, passes the click to the normal click listener instead of starting a
 * download.
 */
package com.brideno.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.refactor.download.mp3.Mp3Downloader;

/**
 * The download button of an audio resource: pending, downloading (with percent), completed, or
 * disabled (not purchased). While enabled, a click starts the download, or cancels a running one.
 */
public class DownloadMp3Layout extends FrameLayout {

    private final ImageView icon;
    private final ProgressBar progressBar;
    private final TextView percent;
    private Resource resource;
    /**
     * Dims the icon and reroutes clicks to the row's listener; it does not change the shown state.
     */
    private boolean disableDownload;
    /**
     * Set by show(): true only in the completed state, where a click no longer touches the
     * downloader.
     */
    private boolean completed;

    public DownloadMp3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_download_mp3, this, true);
        icon = findViewById(R.id.download_mp3_icon);
        progressBar = findViewById(R.id.download_mp3_progress);
        percent = findViewById(R.id.download_mp3_percent);
        setClickable(true);
        // Every new view starts in the pending state until the row sets another.
        updatePending();
    }

    public void setDisableDownload(boolean disableDownload) {
        this.disableDownload = disableDownload;
        icon.setAlpha(disableDownload ? 0.4f : 1f);
    }

    public void setSourceData(Resource resource) {
        this.resource = resource;
    }

    public Resource getSourceData() {
        return resource;
    }

    /**
     * Disabled, the click goes to the listener the row set (the purchase prompt).
     */
    @Override
    public boolean performClick() {
        // super.performClick() runs the OnClickListener the row set, if any.
        if (disableDownload || resource == null || completed)
            return super.performClick();
        // A click while this resource is downloading cancels it; the view is not reset here, that
        // is left to whoever follows the download.
        if (Mp3Downloader.getInstance().isDownloadingResource(resource.getDownloadId()))
            Mp3Downloader.getInstance().cancelDownload(resource);
        else if (Mp3Downloader.getInstance().startDownload(resource))
            updateDownloading();
        // True marks the click as handled in both download branches.
        return true;
    }

    public void updatePending() {
        show(R.drawable.ic_download_mp3_pending, false);
    }

    public void updateDownloading() {
        // Drawable 0 hides the icon so the bar takes its place.
        show(0, false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void updateCompleted() {
        show(R.drawable.ic_download_mp3_done, true);
    }

    /**
     * Forces the downloading state first, so the bar and text are visible; 42 shows the bar at 42
     * and the text "42%".
     */
    public void updatePercentProgressBar(int value) {
        updateDownloading();
        progressBar.setProgress(value);
        percent.setText(value + "%");
        percent.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar and percent and sets completed in one place, so any state change leaves no
     * widget from the previous state.
     */
    private void show(int drawable, boolean completed) {
        this.completed = completed;
        icon.setImageResource(drawable);
        icon.setVisibility(drawable == 0 ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        percent.setVisibility(View.GONE);
    }
}
