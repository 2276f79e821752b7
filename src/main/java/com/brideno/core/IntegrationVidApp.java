package com.brideno.core;

import android.content.Context;

import com.brideno.refactor.usecase.request.CheckAndUpdateExternalPurchaseRequest;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * The app's API settings and the calls that update purchases from it.
 */
public class IntegrationVidApp {

    /**
     * Base URL of the API, ending in "/".
     */
    public static String appBaseURL;
    /**
     * Sent as the x-api-key header.
     */
    public static String appKey;
    /**
     * Sent as the prod query parameter ("1" production data, "0" development data).
     */
    public static String PROD;

    /**
     * Reads the settings from res/values/settings.xml. Each field is filled only while it is still
     * null, so whoever starts the API elsewhere (a test on a free port) sets it first.
     * MainActivity.onCreate calls this before anything talks to the API.
     */
    public static void loadSettings(Context context) {
        if (appBaseURL == null) {
            appBaseURL = context.getString(R.string.setting_app_base_url);
        }
        if (appKey == null) {
            appKey = context.getString(R.string.setting_app_key);
        }
        if (PROD == null) {
            PROD = context.getString(R.string.setting_prod);
        }
        if (LVATabUtilities.appId == null) {
            LVATabUtilities.appId = context.getString(R.string.setting_app_id);
        }
        if (LVATabUtilities.dataSource == null) {
            LVATabUtilities.dataSource = context.getString(R.string.setting_data_source);
        }
        if (IntegrationVHX.apiKey == null) {
            IntegrationVHX.apiKey = context.getString(R.string.setting_vhx_api_key);
        }
    }

    /**
     * Asks the API for the signed-in customer's purchases made outside the app and, when they
     * changed, unlocks the products they name.
     */
    public void getExternalPurchases() {
        final CheckAndUpdateExternalPurchaseRequest request = new CheckAndUpdateExternalPurchaseRequest();
        request.execute(new DisposableObserver<List<Product>>() {
            @Override
            public void onNext(List<Product> unlocked) {
                if (!unlocked.isEmpty()) {
                    Utilities.sendActionLockVideos();
                    Utilities.sendActionRefreshBrowse();
                }
            }

            @Override
            public void onError(Throwable e) {
                request.dispose();
            }

            @Override
            public void onComplete() {
                request.dispose();
            }
        });
    }
}
