/*
 * Loads the product catalogue as a JSON array through the caching base class and builds Product
 * objects keyed by SKU. Each product carries its child items and a purchased flag read from local
 * preferences. Network and cached arrays share parseProduct. A missing required field in any
 * element aborts the whole parse, which surfaces as onError, while request and cache errors are
 * passed through unchanged. The tag and cache key share one value.
 */
package com.brideno.refactor.usecase.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.ProductItem;
import com.brideno.refactor.usecase.base.GettingArrayResponseUseCase;

import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GettingProductDataUseCase extends GettingArrayResponseUseCase<Map<String, Product>> {

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONArray response, ObservableEmitter<Map<String, Product>> e) {

        Map<String, Product> products = parseProduct(response);

        // A null map means parseProduct hit a JSONException.
        if (products == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(products);
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<Map<String, Product>> e) {
        // The Volley error is passed on unchanged.
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONArray response, ObservableEmitter<Map<String, Product>> e) {

        // Cached data is parsed exactly like a network response.
        Map<String, Product> products = parseProduct(response);

        if (products == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(products);
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<Map<String, Product>> e) {
        e.onError(error);
    }


    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        // The API key comes from the shared static field.
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }


    @Override
    protected String getTag() {
        return "Products";
    }

    @Override
    protected String getNameCacheKey() {
        // The same value serves as the tag and as the cache key.
        return "Products";
    }

    private Map<String, Product> parseProduct(JSONArray response) {

        try {
            Map<String, Product> map = new HashMap<>();

            for (int i = 0; i < response.length(); i++) {
                // ReadyForSale is read first and stored, so the price check below can override it.
                String readyForSale = response.getJSONObject(i).getString("ReadyForSale");

                Product product = new Product();

                String productId = response.getJSONObject(i).getString("ProductId");
                // For this one app id, ".1" is appended to product ids, and to item ids further
                // down. For example, "abc" becomes "abc.1", and the stored purchase flag is then
                // looked up under "abc.1".
                if (LVATabUtilities.getAppId().equals("FaceYogaForYourBusyLife")) {
                    productId = productId + ".1";
                }
                product.setProductId(productId);
                product.setReferenceName(response.getJSONObject(i).getString("ReferenceName"));
                product.setProductType(response.getJSONObject(i).getString("ProductType"));
                product.setReadyForSale(readyForSale);
                product.setPriceTier(response.getJSONObject(i).getString("PriceTier"));
                product.setPriceUSD(response.getJSONObject(i).getString("PriceUSD"));
                // optString returns an empty string when the key is missing, so these two fields
                // are optional. Every getString field is required, because a missing one throws
                // and the whole method returns null.
                product.setFinalDisplayName(response.getJSONObject(i).optString("FinalDisplayName"));
                product.setSubscriptionGroup(response.getJSONObject(i).optString("SubscriptionGroup"));
                // The price is read again as a number on its own. If it is not numeric, the
                // failure is only logged: the float price is not set here and readyForSale keeps
                // the server's value.
                try {
                    product.setPriceFloatUSD(response.getJSONObject(i).getDouble("PriceUSD"));
                    // A price of 450 sets readyForSale to "no" whatever the server sent, while
                    // exactly 400 keeps the server's value.
                    if (product.getPriceFloatUSD() > 400) {
                        product.setReadyForSale("no");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                product.setDisplayName(response.getJSONObject(i).getString("DisplayName"));
                product.setDescription(response.getJSONObject(i).getString("Description"));
                product.setRentalDays(response.getJSONObject(i).getString("RentalDays"));
                product.setSubscriptionDuration(response.getJSONObject(i).getString("SubscriptionDuration"));
                product.setSubscriptionTrial(response.getJSONObject(i).getString("SubscriptionTrial"));
                product.setIsIndividualPurchase(response.getJSONObject(i).getString("IsIndividualPurchase"));
                product.setDataSource(response.getJSONObject(i).getString("DataSource"));
                product.setSourceProductId(response.getJSONObject(i).getString("SourceProductId"));
                product.setSubscriptionDisplay(response.getJSONObject(i).getString("SubscriptionDisplay"));

                product.setTrialDisplay(response.getJSONObject(i).getString("TrialDisplay"));

                // The preferences file is named after the package and opened in private mode. The
                // key is "StoredPurchasedValue" plus the product id, and a missing key reads as
                // false.
                SharedPreferences prefs = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
                boolean isPurchased = prefs.getBoolean("StoredPurchasedValue" + product.getProductId(), false);
                product.setPurchased(isPurchased);

                Log.e("BRIDENO", "ProductId - " + response.getJSONObject(i).getString("ProductId"));
                Log.e("BRIDENO", "PriceUSD - " + response.getJSONObject(i).getString("PriceUSD"));
                Log.e("BRIDENO", "SubscriptionTrial - " + response.getJSONObject(i).getString("SubscriptionTrial"));

                // Items is required, and an empty array gives an empty item map.
                JSONArray jItems = response.getJSONObject(i).getJSONArray("Items");
                Map<String, ProductItem> mapItems = new HashMap<>();
                for (int j = 0; j < jItems.length(); j++) {
                    ProductItem pi = new ProductItem();

                    if (LVATabUtilities.getAppId().equals("FaceYogaForYourBusyLife")) {
                        pi.setProductId(jItems.getJSONObject(j).getString("ProductId") + ".1");
                    } else {
                        pi.setProductId(jItems.getJSONObject(j).getString("ProductId"));
                    }

                    pi.setChildId(jItems.getJSONObject(j).getString("ChildId"));
                    pi.setType(jItems.getJSONObject(j).getString("Type"));
                    // Items are keyed by ChildId, so a repeated ChildId keeps the last one.
                    mapItems.put(pi.getChildId(), pi);
                }
                product.setProductItems(mapItems);

                // Products are keyed by getSku, so two products with the same SKU keep the later
                // one.
                map.put(product.getSku(), product);
            }

            return map;

        } catch (JSONException exception) {
            exception.printStackTrace();
            // Returning null makes both handlers emit an error and drops every product parsed
            // before the failure.
            return null;
        }
    }
}
