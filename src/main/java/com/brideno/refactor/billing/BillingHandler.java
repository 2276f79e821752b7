/*
 * Wraps the Play Billing client as one shared handler that keeps a map of configured products
 * keyed by SKU, connects through BillingClientLifecycle and receives each billing callback itself.
 * After a successful setup it requests SKU details for in-app and subscription SKUs, refreshes
 * rental statuses and passes owned in-app purchases to BillingUtilities. The two SKU detail
 * responses are paired through the skuDetailsList field. Only when the second one arrives are
 * details attached to products and products without details marked not ready for sale. Purchases
 * are consumed or acknowledged by SKU type, and a purchase flow launches only for a product that
 * already holds SKU details.
 */
package com.brideno.refactor.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.helper.ShowDialogMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingHandler implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener, PurchaseHistoryResponseListener {
    private static final String TAG = "BillingLifecycle";

    /**
     * Collects SKU details across the two detail responses of a round; null means no response of
     * the current round has arrived yet, and setupSkuDetailsForProduct resets it to null.
     */
    private List<SkuDetails> skuDetailsList;
    private static BillingHandler INSTANCE;

    /**
     * Configured products keyed by SKU; purchase lookups and SKU detail matching both use this
     * key.
     */
    private Map<String, Product> vidAppProducts = new HashMap<>();
    private BillingClientLifecycle billingClientLifecycle;

    private BillingHandler() {
        billingClientLifecycle = new BillingClientLifecycle();
    }

    /**
     * Creates the handler on the first call and returns that same instance afterwards, so every
     * caller shares one product map and one lifecycle wrapper.
     */
    public static BillingHandler getInstance() {
        if (BillingHandler.INSTANCE == null) {
            INSTANCE = new BillingHandler();
        }

        return INSTANCE;
    }

    public Map<String, Product> getVidAppProducts() {
        return vidAppProducts == null ? Collections.<String, Product>emptyMap() :vidAppProducts;
    }

    public void clearProducts() {
        if (vidAppProducts != null){
            vidAppProducts.clear();

        }
    }

    /**
     * Null input is ignored; otherwise the new entries replace the contents of the existing map,
     * so a map obtained earlier from getVidAppProducts sees the new products.
     */
    public void setVidAppProducts(Map<String, Product> vidAppProducts) {

        if(vidAppProducts == null) {
            return;
        }

        if (this.vidAppProducts == null) {
            this.vidAppProducts = vidAppProducts;
        } else {
            this.vidAppProducts.clear();
            this.vidAppProducts.putAll(vidAppProducts);
        }
    }


    public void startConnect() {
        billingClientLifecycle.startConnection(this);
    }


    public void disconnect() {
        billingClientLifecycle.disConnection();
    }

    /**
     * Passes this handler for both listener arguments, so it receives the callbacks of both.
     */
    public void init(Activity activity) {
        billingClientLifecycle.init(activity, this, this);
    }



    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The startup queries run only on a successful setup; any other code requests nothing and
        // starts no retry here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Sends two separate detail requests, in-app first and subscriptions second;
            // onSkuDetailsResponse counts on two responses per round.
            queryProductSkuDetails(BillingUtilities.getProductSkus());
            queryPurchaseSkuDetails(BillingUtilities.getPurchaseSkus());
            // Exceptions from the rental status refresh are printed and swallowed so the
            // owned-purchase query below still runs.
            try {
                LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads owned in-app purchases and hands them to
            // BillingUtilities.onQueryInventoryFinished, which marks the matching products
            // purchased.
            queryPurchasesInApp();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects at once with this handler as listener, so a successful reconnect reruns the
        // whole setup sequence above.
        if (billingClientLifecycle != null) {
            billingClientLifecycle.startConnection(this);
        }
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> historyRecordList) {
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
        // Only OK with a non-null list returns early; every other path, including OK with a null
        // list, ends in the failure log after the switch.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchaseList != null) {
                    Log.e("BRIDENO", "Success!");
                    for (Purchase purchase : purchaseList) {
                        // Pending and other non-purchased states are skipped, so nothing is
                        // recorded, consumed or acknowledged for them.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG, "onPurchasesUpdated: purchase not completed yet - " + purchase.getSku());
                            continue;
                        }
                        Utilities.recordPurchasedProduct(purchase.getSku(), purchase);
                        Product prod = getVidAppProducts().get(purchase.getSku());
                        // A SKU missing from the product map is treated as a subscription, so it
                        // is acknowledged rather than consumed.
                        String ptString = prod != null ? prod.getSkuType() : "subs";
                        // In-app products are consumed so they can be bought again. For example, a
                        // product with skuType inapp goes to consumeAsync, while a subs product
                        // not yet acknowledged goes to acknowledgePurchase. Both listeners read
                        // the response code without acting on it.
                        if (ptString.equals("inapp")) {
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                    billingResult.getResponseCode();
                                }
                            };
                            billingClientLifecycle.consumeAsync(purchase, listener);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult responseCode) {
                                        responseCode.getResponseCode();
                                    }
                                };
                                billingClientLifecycle.acknowledgePurchase(purchase, listener);
                            }
                        }
                        Log.e("BRIDENO", "purchaseFinishedListener - " + purchase.getSku());
                    }

                    // Runs once after the whole list has been handled, then returns so the failure
                    // log below is skipped.
                    Utilities.returnToAppAfterPurchaseComplete();
                    return;
                } else {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
        }


        // Reached for every outcome except a successful non-null list, so a user cancellation is
        // also logged here as a failure.
        Log.e("BRIDENO", "Purchase failed (" + responseCode + ") with message - " + debugMessage);

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                Log.d(TAG, "onPurchasesUpdated: " + purchase.getOriginalJson());
            }
        }
    }

    public void queryPurchaseSkuDetails() {
        queryPurchaseSkuDetails(BillingUtilities.getPurchaseSkus());
    }

    public void queryPurchaseSkuDetails(List<String> skuList) {
        billingClientLifecycle.queryPurchaseSkuDetails(skuList, this);
    }

    public void queryProductSkuDetails(List<String> skuList) {
        billingClientLifecycle.queryProductSkuDetails(skuList, this);
    }

    /**
     * Attaches each detail to the product with the same SKU, ignoring SKUs not in the map, then
     * marks every product still lacking details as not ready for sale. A null or empty list skips
     * the matching but still runs the marking.
     */
    private void setupSkuDetailsForProduct(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {

            for (SkuDetails it : skuDetailsList) {
                Log.d(TAG, "setupSkuDetailsForProduct: " + it.getOriginalJson());
                Product prod = vidAppProducts.get(it.getSku());
                if (prod != null) {
                    prod.setSkuDetails(it);
                }
            }
        }

        //Arrange configured products so we know which products are ready for purchase
        Iterator<Product> prodIterator = vidAppProducts.values().iterator();
        while (prodIterator.hasNext()) {
            Product prod = prodIterator.next();
            if (prod.getSkuDetails() == null) {
                //Product has no SKU details from Google Play
                prod.setReadyForSale("no");
            }
        }


        // Resets the collector to null so the next pair of detail responses starts a new round.
        if (this.skuDetailsList != null) {
            this.skuDetailsList.clear();
            this.skuDetailsList = null;
        }


    }


    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null) {
                    Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        Log.d(TAG, "onSkuDetailsResponse: " + skuDetailsList.get(i).getOriginalJson());
                    }

                    // The first successful response of a round is only stored, and the second is
                    // appended and triggers setup. With an in-app response followed by a subs
                    // response, products are set up only after the subs one arrives.
                    if (this.skuDetailsList == null) {
                        this.skuDetailsList = skuDetailsList;
                    } else {
                        this.skuDetailsList.addAll(skuDetailsList);
                        setupSkuDetailsForProduct(this.skuDetailsList);
                    }

                    // Returns so the fallback pairing after the switch does not run a second time
                    // for this response.
                    return;
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // Both codes fall through into default and are logged as unexpected.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:

            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }


        // A response that did not return above still counts toward the pair. A first failure
        // leaves an empty list so the next response triggers setup, and a failure after a stored
        // list runs setup with what has arrived.
        if (this.skuDetailsList == null) {
            this.skuDetailsList = new ArrayList<>();
        } else {
            setupSkuDetailsForProduct(this.skuDetailsList);
        }


    }

    /**
     * Requests purchase history for both SKU types; onPurchaseHistoryResponse ignores the records.
     */
    private void queryPurchasesHistoryAsync() {
        billingClientLifecycle.queryPurchaseHistoryAsyncForProduct(this);
        billingClientLifecycle.queryPurchaseHistoryAsyncForSubscription(this);
    }

    private List<Purchase> queryPurchasesInApp() {
        final List<Purchase> purchaseList = billingClientLifecycle.queryPurchaseInApp();
        BillingUtilities.onQueryInventoryFinished(purchaseList);
        return purchaseList;
    }

    /**
     * The identifier is tried first as a SKU key, then against each product id. Only the first
     * product with that id is launched, and an unknown identifier does nothing.
     */
    public void launchPurchaseFlow(String identifier) {
        Log.e("BRIDENO", "launchPurchaseFlow - " + identifier);

        Product product = vidAppProducts.get(identifier);

        if (product == null) {
            Collection<Product> prodList = vidAppProducts.values();
            for (Product it : prodList) {
                if (it.getProductId().equals(identifier)) {
                    launchPurchaseFlowProduct(it);
                    break;
                }
            }
        } else {
            launchPurchaseFlowProduct(product);
        }
    }

    private void launchPurchaseFlowProduct(Product product) {
        // Subscriptions launch with their own SKU details, and nothing launches if details never
        // arrived for them.
        if (product.getProductType().equals("subscription")) {
            if (product.getSkuDetails() != null) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(product.getSkuDetails());
                final BillingFlowParams paramPurchase = builder.build();
                billingClientLifecycle.launchBillingFlow(LVATabUtilities.mainActivity, paramPurchase);
            }
        } else {
            // Non-subscription launches look up the product by
            // LVATabUtilities.productBeingPurchased rather than the argument, so that key must be
            // set before this runs.
            Product purchasableProduct = vidAppProducts.get(LVATabUtilities.productBeingPurchased);

            // Email-capture products never start a Play billing flow; an unknown key is not
            // skipped, but it launches nothing because purchasableProduct is null.
            Boolean shouldSkipBillingFlow = purchasableProduct != null ? purchasableProduct.getProductType().equals("email-capture") : false;

            if (!shouldSkipBillingFlow) {
                if (purchasableProduct != null && purchasableProduct.getSkuDetails() != null) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                            .setSkuDetails(purchasableProduct.getSkuDetails());
                    final BillingFlowParams paramPurchase = builder.build();
                    billingClientLifecycle.launchBillingFlow(LVATabUtilities.mainActivity, paramPurchase);
                }
            }
        }
    }

    public void manageMySubscription() {


        // Any owned in-app purchase of a configured SKU shows the subscription alert and stops
        // before the Play Store fallback.
        List<Purchase> purchaseList = billingClientLifecycle.queryPurchaseInApp();
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase it : purchaseList) {
                Product prod = vidAppProducts.get(it.getSku());
                if (prod != null) {
                    //there are purchases of configured products for this user - alert the user
                    ShowDialogMessage.showAlertSubscription();
                    return;
                }
            }
        }

        //There are no purchases of configured products for this user
        if (LVATabUtilities.getDataSource().equals("Uscreen") || LVATabUtilities.getDataSource().equals("VidApp")) {
            // Only the two data sources named in the condition open the Play subscription page
            // directly.
            LVATabUtilities.openMySubscriptionsInGooglePlay();
        } else {
            // Other data sources show the alert only when the app offers subscription purchases;
            // otherwise nothing happens.
            if (Utilities.appOffersSubscriptionPurchases()) {
                ShowDialogMessage.showAlertSubscription();
            }
        }

    }
}
