/*
 * Refreshes product, tab and video data by starting three separate use-case requests and writing
 * their results into shared static state: products go to the billing singleton, tabs and preview
 * ids replace the contents held in LVATabUtilities, and videos and their preview ids are merged
 * into it. Each request's observer calls onComplete itself after a result or an error, which
 * disposes the observer and the use case and clears the field that held it.
 */
package com.brideno.refactor.usecase.request;

import android.util.Log;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.usecase.data.GettingTabData;
import com.brideno.refactor.usecase.data.GettingVideoData;

import io.reactivex.observers.DisposableObserver;

import java.util.Map;

/**
 * Keeps at most one use case per data kind; each field holds the current request and is cleared
 * when that request finishes.
 */
public class ReLoadAllAPIs {

    private static final String TAG = "BRIDENO";

    /**
     * Null when no tab reload is in progress.
     */
    private GettingTabDataUseCase gettingTabDataUseCase;
    private GettingVideoDataUseCase gettingVideoDataUseCase;
    private GettingProductDataUseCase gettingProductDataUseCase;

    /**
     * Starts reloading product, tab and video data.
     */
    public void reloadAPIs() {
        // The three requests are started in this order; their results are written when each
        // observer receives them.
        reloadProductData();
        reloadTabData();
        reloadVideoData();
    }

    private void reloadProductData() {

        // Any previous use case is disposed before a new one replaces the field, so repeated
        // reloads do not keep an older request alive.
        if (gettingProductDataUseCase != null) {
            gettingProductDataUseCase.dispose();
        }

        // The query carries the current app id and the PROD flag, both read at call time.
        String url = IntegrationVidApp.appBaseURL + "api2_get_product.php?appId=" + LVATabUtilities.getAppId()+"&prod="+IntegrationVidApp.PROD;

        Log.e(TAG, "getProductData - " + url);

        gettingProductDataUseCase = new GettingProductDataUseCase();

        gettingProductDataUseCase.execute(new DisposableObserver<Map<String, Product>>() {
            @Override
            public void onNext(Map<String, Product> productMap) {

                    Log.d(TAG, "onNext: ProductData");

                    BillingHandler.getInstance().setVidAppProducts(productMap);

                    // Completion is triggered by hand so cleanup runs right after the first
                    // result.
                    this.onComplete();
                }

            @Override
            public void onError(Throwable e) {
                // Errors are not logged or reported; they only trigger the same cleanup.
                this.onComplete();
            }

            @Override
            public void onComplete() {
                // Disposes this observer first, then the use case, and clears the field so the
                // next reload starts fresh.
                dispose();
                if(gettingProductDataUseCase != null){
                    gettingProductDataUseCase.dispose();
                    gettingProductDataUseCase = null;
                }
            }
        }, url);
    }

    private void reloadVideoData() {

        if (gettingVideoDataUseCase != null) {
            gettingVideoDataUseCase.dispose();
        }

        String url = IntegrationVidApp.appBaseURL + "api2_get_video.php?appId=" + LVATabUtilities.getAppId()+"&prod="+IntegrationVidApp.PROD;

        Log.e(TAG, " - " + url);

        gettingVideoDataUseCase = new GettingVideoDataUseCase();

        gettingVideoDataUseCase.execute(new DisposableObserver<GettingVideoData>() {
            @Override
            public void onNext(GettingVideoData gettingVideoData) {

                Log.d(TAG, "onNext: VideoData");

                // putAll overwrites videos with the same id and keeps videos that are missing from
                // the new response; if there is no map yet, the parsed map itself is adopted.
                if (LVATabUtilities.vidAppVideos != null) {
                    LVATabUtilities.vidAppVideos.putAll(gettingVideoData.getVidAppVideos());
                } else {
                    LVATabUtilities.vidAppVideos = gettingVideoData.getVidAppVideos();
                }

                // Video preview ids are appended, so repeat reloads can add duplicates; if the
                // list is null they are dropped.
                if (LVATabUtilities.previewItems != null) {
                    LVATabUtilities.previewItems.addAll(gettingVideoData.getPreviewItems());
                }

                this.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                this.onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                if(gettingVideoDataUseCase != null){
                    gettingVideoDataUseCase.dispose();
                    gettingVideoDataUseCase = null;
                }
            }
        }, url);
    }

    private void reloadTabData() {

        if (gettingTabDataUseCase != null) {
            gettingTabDataUseCase.dispose();
        }

        String url = IntegrationVidApp.appBaseURL + "api2_get_tab.php?appId=" + LVATabUtilities.getAppId()+"&prod="+IntegrationVidApp.PROD;

        Log.e(TAG, "getTabData - " + url);

        gettingTabDataUseCase = new GettingTabDataUseCase();

        gettingTabDataUseCase.execute(new DisposableObserver<GettingTabData>() {
            @Override
            public void onNext(GettingTabData gettingTabData) {

                Log.d(TAG, "onNext: TabData");

                if (LVATabUtilities.vidAppTabs != null) {
                    // Clearing and refilling keeps the same map instance, so code holding a
                    // reference to it sees the new tabs.
                    LVATabUtilities.vidAppTabs.clear();
                    LVATabUtilities.vidAppTabs.putAll(gettingTabData.getVidAppTabs());
                } else {
                    LVATabUtilities.vidAppTabs = gettingTabData.getVidAppTabs();
                }

                if (LVATabUtilities.previewItems != null) {
                    // Clearing here also drops any video preview ids already appended by the video
                    // reload, leaving only tab previews plus ones added afterwards.
                    LVATabUtilities.previewItems.clear();
                    LVATabUtilities.previewItems.addAll(gettingTabData.getPreviewItems());
                } else {
                    // With no list yet, the parsed list itself becomes the shared list.
                    LVATabUtilities.previewItems = gettingTabData.getPreviewItems();
                }

                this.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                this.onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                if(gettingTabDataUseCase != null){
                    gettingTabDataUseCase.dispose();
                    gettingTabDataUseCase = null;
                }
            }
        }, url);
    }
}
