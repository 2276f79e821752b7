/*
 * Shows one PDF attachment in a full-screen viewer, downloading it first when needed. The static
 * open methods pack a download URL, parent id and resource id into the launch Intent, and onCreate
 * turns them into a ParamDownload. A file already on disk is rendered at once. Otherwise, when
 * online, the screen registers as the PDFDownloader callback, shows a loading view with the parent
 * video's thumbnail and starts the download; the DownloadCallback methods then report progress,
 * render the finished file or show an error. onDestroy and onBackPressed detach the screen from
 * the downloader.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.core.base.BaseActivity;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.download.data.ParamDownload;
import com.brideno.refactor.download.pdf.PDFDownloader;

import java.io.File;

public class PDFViewerActivity extends BaseActivity implements View.OnClickListener, DownloadCallback {

    public static final String PARENT_ID = "parent_id";
    public static final String URL_DOWNLOAD_PDF_FILE = "url";
    public static final String RESOURCE_ID = "resource_id";

    /**
     * For a Resource the stored URL is converted by LVATabUtilities.getUrlPDF, and its parent and
     * resource ids are passed through.
     */
    public static void open(Activity activity, Resource resource) {
        Intent intent = getIntent(activity,
                LVATabUtilities.getUrlPDF(resource.getUrl()),
                resource.getParentId(),
                resource.getResourceId());
        activity.startActivity(intent);
    }

    /**
     * For a Video the URL is built from the original filename by Config.getUrlPDF. The video id
     * becomes the parent id, later used for the loading thumbnail, and the item id becomes the
     * resource id.
     */
    public static void open(Activity activity, Video video) {
        Intent intent = getIntent(activity,
                Config.getUrlPDF(video.getOriginalFilename()),
                video.getVideoId(),
                video.getId());
        activity.startActivity(intent);
    }

    private static Intent getIntent(Activity activity, String url, String parentId, String resourceId) {
        Intent intent = new Intent(activity, PDFViewerActivity.class);
        intent.putExtra(URL_DOWNLOAD_PDF_FILE, url);
        intent.putExtra(PARENT_ID, parentId);
        intent.putExtra(RESOURCE_ID, resourceId);
        return intent;
    }

    /**
     * Assigned in setupToolbar and kept hidden until setupPdf shows it, so sharing is only offered
     * once a file is on screen.
     */
    private ImageView icShare;
    /**
     * Null only when the activity starts without an intent; it identifies the download and its
     * file for every later step.
     */
    private ParamDownload paramDownload;
    /**
     * Result of startDownload; back navigation cancels the download only when this is true.
     */
    private boolean didStartDownload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        // Must run before setupPdf, which uses the icShare field this assigns.
        setupToolbar();
        // With no intent, paramDownload stays null. getCallbackId and onBackPressed both handle
        // that case.
        if (getIntent() == null) {
            return;
        }

        String parentId = getIntent().getStringExtra(PARENT_ID);
        String urlDownloadPDF = getIntent().getStringExtra(URL_DOWNLOAD_PDF_FILE);

        String resourceId = getIntent().getStringExtra(RESOURCE_ID);

        //Create param download
        paramDownload = new ParamDownload(resourceId, parentId, urlDownloadPDF, null);

        // The file location depends only on paramDownload, so a file already on disk opens
        // without network access.
        File pdf = PDFDownloader.getInstance().getDownloadFile(paramDownload);
        if (pdf.exists()) {
            setupPdf(pdf);
        } else {
            if (LVATabUtilities.isConnected()) {
                //Show loading
                showLoading();

                //Start download
                PDFDownloader.getInstance().setDownloadCallback(resourceId, this);
                didStartDownload = PDFDownloader.getInstance().startDownload(paramDownload);
            } else {
                // Offline with no file, the dialog only dismisses, leaving this screen open and
                // empty, unlike onFailed, which also closes it.
                new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.cant_open_pdf)))
                        .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)))

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Called either from onCreate with a cached file or from onCompleted. Renders with vertical
     * scrolling from the first page, with double-tap enabled and no scroll handle.
     */
    private void setupPdf(File file) {
        //Hide loading
        hideLoading();

        //Show icon share
        icShare.setVisibility(View.VISIBLE);

        //show pdf
        PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(file).enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                // allows to specify password for encrypted PDF
                .password(null)
                // allows to add control to PDFView
                .scrollHandle(null)
                .enableAntialiasing(true)
                // spacing between pages in dp. To define spacing color, set view background
                .spacing(0)
                .load();
    }

    private void setupToolbar() {
        //Set icon nav bar
        ConstraintLayout bar = findViewById(R.id.toolbar);
        ImageView icBack = bar.findViewById(R.id.ic_back);
        ImageView imTitle = bar.findViewById(R.id.title_image);
        icShare = bar.findViewById(R.id.ic_share);
        icShare.setVisibility(View.GONE);

        icBack.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        icShare.setColorFilter(GetPropertiesApp.getNavBarHighlight());

        //Set title
        setupTitle(imTitle);

        //set background nav bar
        int colorBackgroundNavBar = GetPropertiesApp.getBackgroundNavBar();
        LVATabUtilities.setStatusBarColor(this, colorBackgroundNavBar);
        // A white nav bar colour is swapped for the app's background colour resource; any other
        // colour is used as given.
        if (colorBackgroundNavBar == Color.WHITE) {

            bar.setBackgroundColor(getResources().getColor(R.color.background));
        } else {
            bar.setBackgroundColor(colorBackgroundNavBar);
        }

        //add listener button click
        icBack.setOnClickListener(this);
        icShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_back) {
            // Back to previous screen
            onBackPressed();
        } else if (id == R.id.ic_share) {
            // The path is recomputed from paramDownload rather than stored. The FileProvider
            // authority is the package name plus ".provider", which must match a provider declared
            // for this app. If the file is gone, the click does nothing.
            File file = PDFDownloader.getInstance().getDownloadFile(paramDownload);
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (file.exists()) {
                intent.setType("application/pdf");
                // The grant flags let the app chosen in the share sheet read the content URI
                // without storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(intent, "Share File"));
            }
        }
    }

    private void showLoading() {
        findViewById(R.id.content_loading).setVisibility(View.VISIBLE);
        ImageView thumbnail = findViewById(R.id.thumbnail);
        // A layout without a thumbnail view, or a parent id not found among loaded videos, just
        // shows the bare loading view.
        if (thumbnail == null) return;
        if (getIntent() != null) {

            String parentId = getIntent().getStringExtra(PARENT_ID);
            if (parentId == null) return;
            Video video = LVATabUtilities.vidAppVideos.get(parentId);
            if (video != null) {
                Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium"))
                        .into(thumbnail);
            }
        }
    }

    private void hideLoading() {
        findViewById(R.id.content_loading).setVisibility(View.GONE);
    }

    private void updateLoading(int percent) {
        TextView tvPercent = findViewById(R.id.percent_loading);
        if (tvPercent != null) {
            // For example 42 is shown as "42 %".
            tvPercent.setText(percent + " %");
        }
    }

    @Override
    public void onDownloadProgress(int percent) {
        updateLoading(percent);
    }

    @Override
    public void onCompleted() {
        // The file is checked again; if it is missing, the loading view stays up and nothing else
        // happens.
        File file = PDFDownloader.getInstance().getDownloadFile(paramDownload);
        if (file.exists()) {
            setupPdf(file);
        }
    }

    @Override
    public void onFailed(String message) {
        // Unlike the offline dialog in onCreate, pressing OK here also closes the screen.
        new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.cant_open_pdf)))
                .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public String getCallbackId() {
        // Returns an empty string when no intent was delivered, so callers never get null.
        return paramDownload != null ? paramDownload.getDownloadId() : "";
    }

    @Override
    protected void onDestroy() {
        // Unregisters this screen only, so the downloader no longer calls back into it.
        if (paramDownload != null && PDFDownloader.getInstance().getDownloadCallback(paramDownload.getDownloadId()) == this)
            PDFDownloader.getInstance().removeCallback(paramDownload.getDownloadId());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The download is dropped only when no fragment is on the back stack, so back will leave
        // this activity, and only if this screen started it; otherwise back just pops a fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (paramDownload != null && didStartDownload) {
                PDFDownloader.getInstance().cancelDownload(paramDownload);
                PDFDownloader.getInstance().removeCallback(paramDownload.getDownloadId());
            }
        }
        super.onBackPressed();
    }
}
