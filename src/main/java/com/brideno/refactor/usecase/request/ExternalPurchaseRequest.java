/*
 * Requests the customer's external purchases through the GettingObjectResponseUseCase base. The
 * app id, customer id and access token go in the query, and the app key goes in an x-api-key
 * header. The online and offline handlers use the same parsing, so either reply marks products the
 * same way, and errors in either path go to the observer through onError. Each marked product is
 * flagged in memory, and its purchased flag is also saved in the app's private SharedPreferences.
 */
package com.brideno.refactor.usecase.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.usecase.base.GettingObjectResponseUseCase;

import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in customer's purchases recorded on the API (web and saved store purchases)
 * and marks the local products with those source product ids as purchased.
 */
public class ExternalPurchaseRequest extends GettingObjectResponseUseCase<List<Product>> {

    /**
     * Used both as the request tag and as the cache key name.
     */
    public static final String CACHE_KEY = "ExternalPurchases";

    public void execute(DisposableObserver<List<Product>> observer) {
        execute(observer, IntegrationVidApp.appBaseURL + "api2_get_external_purchases.php?appId="
                + LVATabUtilities.getAppId() + "&customerId=" + Utilities.getExternalCustomerID()
                + "&accessToken=" + SharedPreferences.getAccessToken());
    }

    /**
     * Returns the products it marked; malformed JSON gives an empty list.
     */
    protected List<Product> handleResponse(JSONObject response) {
        List<Product> purchased = new ArrayList<>();
        try {
            JSONArray products = response.getJSONArray("Products");
            for (int i = 0; i < products.length(); i++) {
                // One source product id can map to several local products; each is marked and
                // added, so the list can hold more entries than the response has.
                for (Product product : Utilities.getProductFromSourceId(products.getJSONObject(i).getString("SourceProductId"))) {
                    product.setPurchased(true);
                    // The key is "StoredPurchasedValue" plus the product id, in the preferences
                    // file named after the package; apply() writes in the background.
                    LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putBoolean("StoredPurchasedValue" + product.getProductId(), true).apply();
                    purchased.add(product);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but the products marked before it stay marked and
            // are still returned.
            e.printStackTrace();
        }
        return purchased;
    }

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONObject object, ObservableEmitter<List<Product>> e) {
        // A reply with no matches still emits, as an empty list.
        e.onNext(handleResponse(object));
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<List<Product>> e) {
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONObject object, ObservableEmitter<List<Product>> e) {
        e.onNext(handleResponse(object));
    }

    @Override
    protected void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<List<Product>> e) {
        e.onError(error);
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }

    @Override
    protected String getTag() {
        return CACHE_KEY;
    }

    @Override
    protected String getNameCacheKey() {
        return CACHE_KEY;
    }
}
