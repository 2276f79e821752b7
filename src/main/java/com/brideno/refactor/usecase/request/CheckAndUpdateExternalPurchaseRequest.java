/*
 * Checks whether the server's list of externally purchased products differs from what billing
 * already marks as purchased, and runs the parent's parsing only when it does. It returns an empty
 * list both when nothing has changed and when the JSON cannot be read.
 */
package com.brideno.refactor.usecase.request;

import android.util.Log;

import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndUpdateExternalPurchaseRequest extends ExternalPurchaseRequest {

    @Override
    protected List<Product> handleResponse(JSONObject response) {
        // This set of ids already treated as purchased comes from the billing handler's current
        // products.
        Set<String> listProductIdIsPurchased = Utilities.getListProductIdIsPurchased(BillingHandler.getInstance().getVidAppProducts());
        try {
            JSONArray jsonArray = response.getJSONArray("Products");
            Set<String> setInPurchase = new HashSet<>(jsonArray.length());
            // Collects each SourceProductId that maps to at least one local product. Ids with no
            // matching product are left out of the comparison.
            for (int i = 0; i < jsonArray.length(); i++) {
                final String sourceProductId = jsonArray.getJSONObject(i).getString("SourceProductId");

                List<Product> externalPurchase = Utilities.getProductFromSourceId(sourceProductId);
                if (externalPurchase.size() > 0) {
                    for (Product product : externalPurchase) {
                        setInPurchase.add(sourceProductId);
                    }
                }
            }
            // Equal sizes together with containsAll means the two sets are equal. For example, {a,
            // b} against {a, b} returns an empty list, while {a} against {a, b} falls through to
            // the parent.
            if (listProductIdIsPurchased.size() == setInPurchase.size() && listProductIdIsPurchased.containsAll(setInPurchase)) {
                Log.e("BRIDENO", "the user has not updated purchasing - ");
                return Collections.emptyList();

            } else {
                Log.e("BRIDENO", "the user has updated purchasing");
                return super.handleResponse(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("BRIDENO", "CheckAndUpdateExternalPurchaseRequest: failed");
        }
        // A JSONException reaches this point as well, so a malformed response looks the same to
        // callers as an unchanged one.
        return Collections.emptyList();
    }
}
