/*
 * Wraps one Play Billing client so callers can connect, look up product and subscription details,
 * read purchase history and owned purchases, start a purchase flow, and consume or acknowledge
 * purchases. init builds the client and must run first, because every other method except
 * queryPurchaseInApp uses the field directly. startConnection then connects that client. Async
 * results go straight to the listener each caller passes, while the outcome of launchBillingFlow
 * reaches the PurchasesUpdatedListener given to init.
 */
package com.brideno.refactor.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Billing client: one client per init, purchase results go to the listener given there.
 */
class BillingClientLifecycle {
    /**
     * Null until init runs; a later init replaces it with a new client.
     */
    private BillingClient billingClient;

    /** Builds the client; it connects in startConnection, which is given the state listener again. */
    void init(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener, BillingClientStateListener stateListener) {
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
    }

    /**
     * The connection result is reported only to the given listener and is not recorded here.
     */
    void startConnection(BillingClientStateListener listener) {
        billingClient.startConnection(listener);
    }

    /**
     * Ends the current client's connection; the field still points to that client afterwards.
     */
    void disConnection() {
        billingClient.endConnection();
    }

    /**
     * Looks up subscription SKUs through querySkuDetails.
     */
    void queryPurchaseSkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        querySkuDetails(skus, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Looks up one-off product SKUs through the same helper.
     */
    void queryProductSkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        querySkuDetails(skus, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Builds the params from the SKU id list and type; the details arrive later at the listener.
     */
    private void querySkuDetails(List<String> skus, String type, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }

    /**
     * Reads the history of one-off purchases; the subscription variant below differs only in the
     * SkuType.
     */
    void queryPurchaseHistoryAsyncForProduct(PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }

    void queryPurchaseHistoryAsyncForSubscription(PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, listener);
    }

    /** The purchases Play holds for this user, one-off products and subscriptions; null when the client is not set up. */
    List<Purchase> queryPurchaseInApp() {
        if (billingClient == null) {
            return null;
        }
        // The one-off list is copied into a new ArrayList so the subscription list can be appended
        // to it, giving one-off products first, then subscriptions.
        List<Purchase> purchases = new ArrayList<>(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        purchases.addAll(billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
        return purchases;
    }

    void launchBillingFlow(Activity activity, BillingFlowParams params) {
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Consuming and acknowledging are both keyed only by the purchase token.
     */
    void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }

    void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }
}
