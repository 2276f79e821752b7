package com.brideno.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.refactor.adapter.TabScreenFragment;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.helper.Config;
import com.brideno.react.nativeModule.LVARNEventEmitter;
import com.brideno.utilities.SendBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Account, purchase and navigation helpers.
 */
public class Utilities {

    public static final String ACTION_REFRESH_BROWSE = "com.brideno.core.ACTION_REFRESH_BROWSE";
    public static final String ACTION_LOCK_VIDEOS = "com.brideno.core.ACTION_LOCK_VIDEOS";
    /**
     * Stored purchase flag of a product, keyed by product id (also read by the product loader).
     */
    public static final String PURCHASE_KEY = "StoredPurchasedValue";
    static final String PURCHASE_TIME_KEY = "StoredPurchaseTime";
    private static final String CUSTOMER_EMAIL_KEY = "CustomerEmail";
    private static final String EXTERNAL_CUSTOMER_ID_KEY = "ExternalCustomerID";

    static SharedPreferences getPreferences() {
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- account

    /**
     * Signed in once sign-in stored the customer's external id.
     */
    public static boolean userIsSignedIn() {
        return !TextUtils.isEmpty(getExternalCustomerID());
    }

    public static String getCustomerEmail() {
        return LVATabUtilities.context == null ? "" : getPreferences().getString(CUSTOMER_EMAIL_KEY, "");
    }

    public static void saveCustomerEmail(String email) {
        getPreferences().edit().putString(CUSTOMER_EMAIL_KEY, email).apply();
    }

    public static String getExternalCustomerID() {
        return LVATabUtilities.context == null ? "" : getPreferences().getString(EXTERNAL_CUSTOMER_ID_KEY, "");
    }

    public static void saveExternalCustomerID(String id) {
        getPreferences().edit().putString(EXTERNAL_CUSTOMER_ID_KEY, id).apply();
    }

    /**
     * Forgets the session state kept in memory.
     */
    public static void resetStaticVariable() {
        LVATabUtilities.productBeingPurchased = "";
        LVATabUtilities.isChangedFavourites = false;
        LVATabUtilities.isChangedWatchList = false;
    }

    // ---------------------------------------------------------------- broadcasts

    public static void sendActionRefreshBrowse() {
        SendBroadcast.send(ACTION_REFRESH_BROWSE);
    }

    /**
     * Lock icons and locked screens follow the current purchase state.
     */
    public static void sendActionLockVideos() {
        SendBroadcast.send(ACTION_LOCK_VIDEOS);
    }

    public static void reloadDownloadFragment() {
        SendBroadcast.send("action_download");
        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
    }

    public static void reloadAudioFragment() {
        SendBroadcast.send("action_download_audio");
        LVARNEventEmitter.getInstance().sendAudioDownloadListChanged();
    }

    /**
     * Tells the React screens that the catalogue and downloads changed.
     */
    public static void reloadReact() {
        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
        LVARNEventEmitter.getInstance().sendWatchListChanged();
    }

    /**
     * Deletes every downloaded file (all of them lie under the download folder).
     */
    public static void deleteAllDownload() {
        deleteRecursive(new File(Config.getDownloadRoot()));
        DownloadSharePreferences.getInstance().clearAll();
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    // ---------------------------------------------------------------- navigation

    public static void hideSystemUI(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Opens the video's details; nothing for an unknown video.
     */
    public static void showDetailsScreen(Video video, Tab tab) {
        if (video != null) {
            BaseBrowseFragment.goToDetailVideo(video.getVideoId(), tab);
        }
    }

    /**
     * The sign-in and purchase options screen, offering the products ready for sale.
     */
    public static void showPurchaseScreen(ItemToPurchase itemToPurchase) {
        FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
    }

    /**
     * A collection no product sells: the customer signs in to reach it.
     */
    public static void showLoginScreenForCollection() {
        FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
    }

    public static void openCollectionDetials(String collectionId, String title) {
        FullScreenNavigator.open(TabScreenFragment.newInstance(collectionId), title == null ? "Collection" : title);
    }

    public static String getVideoIdFromSourceId(String sourceId) {
        if (LVATabUtilities.vidAppVideos != null) {
            for (Video video : LVATabUtilities.vidAppVideos.values()) {
                if (sourceId.equals(video.getSourceId())) {
                    return video.getVideoId();
                }
            }
        }
        return null;
    }

    public static String getTabIdFromSourceId(String sourceId) {
        if (LVATabUtilities.vidAppTabs != null) {
            for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
                if (sourceId.equals(tab.getSourceId())) {
                    return tab.getTabId();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- purchases

    /**
     * The products that unlock the item: its own product, or those listing it among their items.
     */
    public static List<Product> getProductsUnlocking(String itemId, String productId) {
        List<Product> products = new ArrayList<>();
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.unlocks(itemId, productId)) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Purchased when a purchased product unlocks the item; a free item counts as purchased while
     * no product sells it.
     */
    public static boolean isItemPurchased(String itemId, String productId, boolean free) {
        List<Product> products = getProductsUnlocking(itemId, productId);
        for (Product product : products) {
            if (product.isPurchased()) {
                return true;
            }
        }
        return free && products.isEmpty();
    }

    public static boolean isItemPurchasable(String itemId, String productId) {
        for (Product product : getProductsUnlocking(itemId, productId)) {
            if (product.isReadyForSale()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores (or drops) a product's purchase flag and the purchase time, and updates the product.
     */
    static void storePurchaseFlag(Product product, boolean purchased, long purchaseTime) {
        getPreferences().edit().putBoolean(PURCHASE_KEY + product.getProductId(), purchased)
                .putLong(PURCHASE_TIME_KEY + product.getProductId(), purchaseTime).apply();
        product.setPurchased(purchased);
    }

    /**
     * The source product ids of the purchased products.
     */
    public static Set<String> getListProductIdIsPurchased(Map<String, Product> products) {
        Set<String> ids = new HashSet<>();
        for (Product product : products.values()) {
            if (product.isPurchased()) {
                ids.add(product.getSourceProductId());
            }
        }
        return ids;
    }

    public static List<Product> getProductFromSourceId(String sourceProductId) {
        List<Product> products = new ArrayList<>();
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            if (sourceProductId.equals(product.getSourceProductId())) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * A completed Google Play purchase: the product is stored as purchased and, for a signed-in
     * customer, the purchase is saved to the API.
     */
    public static void recordPurchasedProduct(String sku, Purchase purchase) {
        Product product = BillingHandler.getInstance().getVidAppProducts().get(sku);
        if (product == null) {
            return;
        }
        storePurchaseFlag(product, true, purchase.getPurchaseTime());
        product.setPurchasedGooglePlay(true);
        product.setGooglePlayPurchase(purchase);
        if (userIsSignedIn()) {
            savePurchase(product.getProductIdWithPriceTierAppendedForSubscriptions(), purchase);
        }
    }

    /**
     * After a purchase: the purchase screen closes and every screen re-applies the locks.
     */
    public static void returnToAppAfterPurchaseComplete() {
        LVATabUtilities.productBeingPurchased = "";
        if (LVATabUtilities.mainActivity != null) {
            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FullScreenNavigator.getCurrentFragment() instanceof OptionPurchaseFragment) {
                        LVATabUtilities.mainActivity.getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }
        sendActionLockVideos();
        sendActionRefreshBrowse();
    }

    /**
     * Records the purchase for the signed-in customer on the API (api2_save_purchase.php), where
     * it comes back among the customer's external purchases.
     */
    public static void savePurchase(String productId, Purchase purchase) {
        Product product = BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());
        JSONObject body = new JSONObject();
        try {
            body.put("OrderId", purchase.getOrderId()).put("ProductId", productId)
                    .put("SourceProductId", product == null ? "" : product.getSourceProductId())
                    .put("PurchaseToken", purchase.getPurchaseToken());
        } catch (JSONException e) {
            return;
        }
        String url = Uri.parse(IntegrationVidApp.appBaseURL + "api2_save_purchase.php").buildUpon()
                .appendQueryParameter("appId", LVATabUtilities.getAppId())
                .appendQueryParameter("customerId", getExternalCustomerID())
                .appendQueryParameter("accessToken", com.brideno.helper.SharedPreferences.getString(com.brideno.helper.SharedPreferences.ACCESS_TOKEN))
                .build().toString();
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(Request.Method.POST, url, body, null, null) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-api-key", IntegrationVidApp.appKey);
                return headers;
            }
        });
    }

    /**
     * Re-reads the stored purchase flags into the products and refreshes the locks.
     */
    public static void updatePurchasedValuesAndRefresh() {
        SharedPreferences prefs = getPreferences();
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            product.setPurchased(prefs.getBoolean(PURCHASE_KEY + product.getProductId(), false));
        }
        sendActionLockVideos();
        sendActionRefreshBrowse();
    }

    public static boolean appOffersSubscriptionPurchases() {
        return getSubscriptionOnOffer(false) != null;
    }

    /**
     * True when a subscription on sale comes with a free trial.
     */
    public static boolean subscriptionBundlesOnOffer() {
        return getSubscriptionOnOffer(true) != null;
    }

    /**
     * The trial text of the subscription on offer, or "Start free trial".
     */
    public static String getStartFreeTrialButtonText() {
        Product product = getSubscriptionOnOffer(true);
        if (product != null && !TextUtils.isEmpty(product.getTrialDisplay())) {
            return product.getTrialDisplay();
        }
        return LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.core_start_free_trial));
    }

    private static Product getSubscriptionOnOffer(boolean withTrial) {
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            boolean trial = !TextUtils.isEmpty(product.getSubscriptionTrial()) && !product.getSubscriptionTrial().equals("0");
            if (product.isSubscription() && product.isReadyForSale() && (trial || !withTrial)) {
                return product;
            }
        }
        return null;
    }
}
