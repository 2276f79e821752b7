/*
 * Static helpers for the billing handler: they build the SKU lists used in detail queries and
 * process the owned purchases read at startup. Both read the product map from the shared
 * BillingHandler instance, so products must be loaded there first. Purchase processing marks
 * products bought and saves a purchase when the save-check callback reports an empty response. It
 * then refreshes purchase state according to whether the user is signed in.
 */
package com.brideno.refactor.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.CreateAccountFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.usecase.SavedSuccessPurchaseUseCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class BillingUtilities {
    private static final String TAG = "BillingLifecycle";

    static List<String> getProductSkus() {
        return getSkus("inapp");
    }

    static List<String> getPurchaseSkus() {
        return getSkus("subs");
    }

    /**
     * Keeps ready-for-sale products whose SKU type matches and stops adding at 19 ids. With 25
     * matching products, only the first 19 in the HashMap's unspecified iteration order are
     * queried.
     */
    private static List<String> getSkus(String productType) {
        List<String> ids = new ArrayList<>();
        BillingHandler.getInstance().getVidAppProducts().keySet();
        Collection<Product> productPurchaseList = BillingHandler.getInstance().getVidAppProducts().values();
        for (Product purchasableProduct : productPurchaseList) {
            if (purchasableProduct.isReadyForSale() && purchasableProduct.getSkuType().equals(productType) && ids.size() < 19) {
                ids.add(purchasableProduct.getSku());
            }
        }
        return ids;
    }

    /**
     * A null or empty list skips the per-purchase work but still runs the refresh at the end,
     * which depends on sign-in.
     */
    public static void onQueryInventoryFinished(List<Purchase> purchaseList) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                final Purchase purchase_final = purchase;
                Log.d(TAG, "onQueryInventoryFinished: " + purchase.getOriginalJson());
                final Product product = BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());
                Log.d(TAG, "onQueryInventoryFinished: sku" + purchase.getSku());
                Log.d(TAG, "onQueryInventoryFinished: " + product);
                // Only configured SKUs in the purchased state are marked; pending purchases and
                // unknown SKUs are only logged.
                if (product != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    product.setPurchasedGooglePlay(true);
                    product.setGooglePlayPurchase(purchase);


                    SavedSuccessPurchaseUseCase.isSaveSuccessPurchase(
                            purchase.getOrderId(),
                            new SavedSuccessPurchaseUseCase.EmptyResponse() {

                                @Override
                                public void onCallBack(boolean isEmptyResponse) {
                                    Log.e("BRIDENO", "SavedSuccessPurchaseUseCase CallBack");
                                    // After an empty response the purchase is saved only when a
                                    // customer email or an external customer id is present, keyed
                                    // by the product id with its price tier appended.
                                    if (isEmptyResponse) {

                                        Log.e("BRIDENO", "Empty response");

                                        if (TextUtils.isEmpty((Utilities.getCustomerEmail())) && TextUtils.isEmpty((Utilities.getExternalCustomerID()))) {

                                            Log.e("BRIDENO", "NOT saving purchase");

                                        } else {
                                            Log.e("BRIDENO", "Saving purchase");
                                            Utilities.savePurchase(product.getProductIdWithPriceTierAppendedForSubscriptions(), purchase_final);
                                        }

                                    }
                                }

                            });

                }
            }//end iterating on each purchased item

            // For this one app id, an empty customer email opens account creation once the main
            // activity has finished setup; the wait runs on its own thread so the caller is not
            // held up.
            if (LVATabUtilities.getAppId().equals("freshbodyfitmind") &&
                    Utilities.getCustomerEmail().equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Busy-wait until the main activity has finished its setup
                        while (!LVATabUtilities.mainActivity.isDoneSetup) {
                        }
                        LVATabUtilities.productBeingPurchased = "";
                        FullScreenNavigator.open(new CreateAccountFragment(), "FBFMAccountCreationScreen");
                    }
                }).start();
            }


            Log.e("BRIDENO", "Query purchase - Google Play - COMPLETE.");
        }

        // Signed-out users get local purchase values refreshed; signed-in users fetch external
        // purchases only when the main activity and its integration both exist.
        if (!Utilities.userIsSignedIn()) {
            Utilities.updatePurchasedValuesAndRefresh();
        } else {
            if (LVATabUtilities.mainActivity != null && LVATabUtilities.mainActivity.getIntegrationVidApp() != null) {
                LVATabUtilities.mainActivity.getIntegrationVidApp().getExternalPurchases();
            }
        }


        Log.d(TAG, "onQueryInventoryFinished: ");
    }


}
