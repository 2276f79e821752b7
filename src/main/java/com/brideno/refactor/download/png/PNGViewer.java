/*
 * Shows one image in a zoomable view and downloads it first when it is not yet on disk. The URL
 * and item id come from intent extras set by the two open helpers. With a cached file, the bitmap
 * is decoded at once through GettingBitmapFromFileUseCase. Otherwise the activity registers itself
 * as the PNGDownloader callback for the download id and waits for onCompleted to decode the new
 * file. Going back or destroying the activity unregisters that callback, and going back also
 * cancels a download this activity started.
 */
package com.brideno.refactor.download.png;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.core.base.BaseActivity;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TimeOutLoadingDialog;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.pdf.PDFDownloadParam;

import io.reactivex.observers.DisposableObserver;

import java.io.File;

public class PNGViewer extends BaseActivity implements DownloadCallback {

    public static final String URL_MAIN_IMAGE ="url_main_image";
    public static final String URL_TITLE_IMAGE ="url_title_image";
    /**
     * Holds either a tab id or a video id, depending on which open overload was used.
     */
    public static final String ID_STORE ="id_video";

    private PhotoView mainImage;
    private ImageView loadingImage;
    private TextView titleText;
    private GettingBitmapFromFileUseCase useCase;

    private IParamDownload paramDownload;

    /**
     * True only when startDownload accepted the request, which is what lets onBackPressed cancel
     * it.
     */
    private boolean didStartDownload;

    public static void open(Activity activity, Tab tab, Resource resource) {
        Intent intent = new Intent(activity, PNGViewer.class);
        Bundle extras = new Bundle();
        extras.putString(ID_STORE, tab.getTabId());
        extras.putString(URL_MAIN_IMAGE, resource.getFullUrl());
        extras.putString(URL_TITLE_IMAGE, tab.getThumbnailURI("medium"));
        intent.putExtras(extras);

        // The intent is built with the passed activity as its context, but it is started from
        // LVATabUtilities.mainActivity.
        LVATabUtilities.mainActivity.startActivity(intent);
    }

    public static void open(Activity activity, Video video, Resource resource) {
        Intent intent = new Intent(activity, PNGViewer.class);
        Bundle extras = new Bundle();
        extras.putString(ID_STORE, video.getVideoId());
        extras.putString(URL_MAIN_IMAGE, resource.getFullUrl());
        extras.putString(URL_TITLE_IMAGE, video.getThumbnailURI("medium"));

        intent.putExtras(extras);

        LVATabUtilities.mainActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_png_viewer);
        setupView();
        setupBusinessLogic();
    }

    private void setupBusinessLogic() {

        Intent intent = getIntent();
        String urlImage = intent.getStringExtra(URL_MAIN_IMAGE);
        String itemId = intent.getStringExtra(ID_STORE);

        // With no URL, paramDownload stays null, so onDestroy and onBackPressed skip all
        // downloader cleanup.
        if (TextUtils.isEmpty(urlImage)) {
            loadingImage.setVisibility(View.GONE);
            String errorMsg = this.titleText.getResources().getString(R.string.url_image_is_not_value);
            this.titleText.setText(LVATabUtilities.getLocalizedString(errorMsg));
            return;
        }

        this.paramDownload = new PDFDownloadParam(itemId, itemId, urlImage);
        setupImage(paramDownload);
    }

    private void setupImage(IParamDownload param) {
        showLoading();
        File imageFile = PNGDownloader.getInstance().getDownloadFile(param);
        // A missing file, or a directory at that path, both lead to a download.
        if (!imageFile.exists() || imageFile.isDirectory()) {
            //Download -> Viewer
            PNGDownloader.getInstance().setDownloadCallback(param.getDownloadId(), this);
            didStartDownload = PNGDownloader.getInstance().startDownload(param);
        } else {
            //Viewer -> Viewer
            loadBitmap(imageFile);
        }
    }

    private void loadBitmap(File imageFile) {
        // Each load makes a new use case. The observer disposes it and clears the field after the
        // first bitmap or an error.
        useCase = new GettingBitmapFromFileUseCase();
        this.useCase.execute(new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                showImage(bitmap);
                // onComplete is called by hand after the single item. The null check makes any
                // later call from the stream do nothing.
                this.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                showError();
                this.onComplete();
            }

            @Override
            public void onComplete() {
                if (useCase != null) {
                    useCase.dispose();
                    useCase = null;
                }
            }
        }, imageFile);
    }

    private void setupView() {
        mainImage = findViewById(R.id.main_image);
        loadingImage = findViewById(R.id.loading_image);
        titleText = findViewById(R.id.title_loading_image);
        ImageView imgTabLogo = findViewById(R.id.image_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupTitle(imgTabLogo);
    }

    @Override
    protected void onDestroy() {
        if (useCase != null) useCase.dispose();
        // The callback is removed only if this instance is still the one registered, so another
        // viewer for the same id keeps its callback.
        if (paramDownload != null && PNGDownloader.getInstance().getDownloadCallback(paramDownload.getDownloadId()) == this)
            PNGDownloader.getInstance().removeCallback(paramDownload.getDownloadId());
        super.onDestroy();
    }

    private void showImage(Bitmap bitmap) {
        this.mainImage.setImageBitmap(bitmap);
        titleText.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * titleText stays visible and shows the error text in place of the loading title.
     */
    private void showError() {
        loadingImage.setVisibility(View.GONE);
        String errorMsg = this.titleText.getResources().getString(R.string.url_image_is_not_value);
        titleText.setText(LVATabUtilities.getLocalizedString(errorMsg));
    }

    private void showLoading() {

        loadingImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Progress is ignored, so the loading indicator stays as it is until the download completes or
     * fails.
     */
    @Override
    public void onDownloadProgress(int progress) {

    }

    @Override
    public void onCompleted() {
        File imageFile = PNGDownloader.getInstance().getDownloadFile(paramDownload);
        // If nothing usable is at the path after completion, the method returns early and the
        // loading state stays on screen.
        if (!imageFile.exists() || imageFile.isDirectory()) return;
        loadBitmap(imageFile);
    }

    @Override
    public void onFailed(String message) {
        // The dialog's button closes the viewer instead of retrying.
        TimeOutLoadingDialog.show(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PNGViewer.this.finish();
            }
        });
    }

    @Override
    public String getCallbackId() {
        // Before setupBusinessLogic has built a parameter, the callback id is the empty string.
        return paramDownload != null ? paramDownload.getDownloadId() : "";
    }

    @Override
    public void onBackPressed() {
        // A download is cancelled only when no fragment is on the back stack and this viewer
        // started it. A download that was already running elsewhere keeps going.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && paramDownload != null && didStartDownload) {
            PNGDownloader.getInstance().cancelDownload(paramDownload);
            PNGDownloader.getInstance().removeCallback(paramDownload.getDownloadId());
        }
        super.onBackPressed();
    }
}
