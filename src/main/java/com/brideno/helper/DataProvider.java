package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.usecase.request.ExternalPurchaseRequest;

/**
 * Holds the customer's own cached data: the cached external purchases and the stored schedule
 * events. clear() drops them on sign-out so the next customer does not see them.
 */
public class DataProvider {

    private static final DataProvider provider = new DataProvider();

    public static DataProvider getProvider() {
        return provider;
    }

    public void clear() {
        if (LVATabUtilities.volleyRequestQueue != null) {
            LVATabUtilities.volleyRequestQueue.getCache().remove(ExternalPurchaseRequest.CACHE_KEY);
            LVATabUtilities.volleyRequestQueue.getCache().remove(ExternalPurchaseRequest.CACHE_KEY + "_temp");
        }
        SharedPreferences.setEventsVideo("", LVATabUtilities.context);
    }
}
