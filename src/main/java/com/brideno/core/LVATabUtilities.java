package com.brideno.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: the catalogue, the app properties and settings, and the helpers every
 * screen uses.
 */
public class LVATabUtilities {

    public static MainActivity mainActivity;
    /**
     * The application context.
     */
    public static Context context;
    public static Map<String, Tab> vidAppTabs;
    public static Map<String, Video> vidAppVideos;
    public static Map<String, String> appProperties;
    public static Map<String, String> basicInformation;
    /**
     * English text to its translation; read from the app property "Localization" (a JSON object)
     * when first needed.
     */
    public static Map<String, String> localizedStrings;
    public static ArrayList<String> previewItems;
    public static List<Tab> mainTabs;
    public static List<JSONObject> currentMonthEvents;
    public static String productBeingPurchased = "";
    public static boolean isChangedFavourites;
    public static boolean isChangedWatchList;
    public static RequestQueue volleyRequestQueue;
    /**
     * The app id and data source are settings (IntegrationVidApp.loadSettings).
     */
    public static String appId;
    public static String dataSource;

    public static String getAppId() {
        return appId;
    }

    /**
     * "VidApp", "VHX", "Kajabi", "Pivotshare" or "Uscreen"; never null.
     */
    public static String getDataSource() {
        return dataSource == null ? "" : dataSource;
    }

    /**
     * The app property, or null when it is missing.
     */
    public static String getAppProperty(String key) {
        return appProperties == null ? null : appProperties.get(key);
    }

    /**
     * The localized text for s, or s itself when there is none.
     */
    public static String getLocalizedString(String s) {
        if (localizedStrings == null && getAppProperty("Localization") != null) {
            localizedStrings = new HashMap<>();
            try {
                JSONObject json = new JSONObject(getAppProperty("Localization"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    localizedStrings.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String localized = localizedStrings == null ? null : localizedStrings.get(s);
        return TextUtils.isEmpty(localized) ? s : localized;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The platform font family named by the app property CustomFont1 (e.g. "serif"); the default
     * family when it is unset.
     */
    public static Typeface getCustomFont1() {
        String family = getAppProperty("CustomFont1");
        return TextUtils.isEmpty(family) ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL);
    }

    /**
     * A resource URL made absolute: relative ones lie in the API's media folder.
     */
    public static String getUrlPDF(String url) {
        if (url == null || url.matches("(?i)^https?://.*")) {
            return url;
        }
        return IntegrationVidApp.appBaseURL + "media/" + url;
    }

    public static void hideKeyboard() {
        if (mainActivity == null) {
            return;
        }
        View view = mainActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMySubscriptionsInGooglePlay() {
        openBrowser("https://play.google.com/store/account/subscriptions?package=" + context.getPackageName());
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Opens the purchase options for the video; for an unknown item, the sign-in and purchase
     * screen.
     */
    public static void showPurchaseOption(Video video) {
        if (video == null) {
            Utilities.showLoginScreenForCollection();
        } else {
            Utilities.showPurchaseScreen(new ItemToPurchase("video", video.getVideoId()));
        }
    }

    /**
     * Expires rentals: a stored purchase of a product with RentalDays ends that many days after
     * the purchase time stored with it.
     */
    public static void updateRentalIAPStatusesFromVidappServer() {
        SharedPreferences prefs = Utilities.getPreferences();
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            int days;
            try {
                days = Integer.parseInt(product.getRentalDays());
            } catch (NumberFormatException e) {
                continue;
            }
            long purchasedAt = prefs.getLong(Utilities.PURCHASE_TIME_KEY + product.getProductId(), 0);
            if (days > 0 && purchasedAt > 0 && System.currentTimeMillis() > purchasedAt + days * 86400000L) {
                Utilities.storePurchaseFlag(product, false, 0);
            }
        }
    }

    /**
     * Signing out drops every stored purchase flag (Play purchases come back from Google Play).
     */
    public static void clearUnlockProducts() {
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            Utilities.storePurchaseFlag(product, false, 0);
        }
    }

    /**
     * Pivotshare apps drop the stored flags of their Pivotshare products.
     */
    public static void clearUnlockProductsForPivotshare() {
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            if ("Pivotshare".equalsIgnoreCase(product.getDataSource())) {
                Utilities.storePurchaseFlag(product, false, 0);
            }
        }
    }
}
