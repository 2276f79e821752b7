/*
 * Loads the app's property object through the caching base class and flattens every top-level key
 * into a string map. Network and cached responses are handled the same way. A parse failure
 * becomes onError with a NullPointerException, and request or cache errors are passed straight on.
 * The tag and the cache key share one value, so dispose cancels these requests and the cached copy
 * lives under a single key.
 */
package com.brideno.refactor.usecase.request;

import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.refactor.usecase.base.GettingObjectResponseUseCase;

import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GettingAppPropertiesUseCase extends GettingObjectResponseUseCase<Map<String, String>> {

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONObject response, ObservableEmitter<Map<String, String>> e) {

        Map<String, String> properties = getPropertiesData(response);

        // A null map means getPropertiesData hit a JSONException, which becomes a stream error
        // instead of an emission.
        if (properties == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(properties);
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<Map<String, String>> e) {
        // The Volley error is passed on unchanged and ends the stream.
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONObject response, ObservableEmitter<Map<String, String>> e) {

        // Cached JSON goes through the same parsing as the network response, so subscribers cannot
        // tell which source they got.
        Map<String, String> properties = getPropertiesData(response);

        if (properties == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(properties);
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<Map<String, String>> e) {
        e.onError(error);
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        // The API key is read from the shared static field on each call.
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }


    @Override
    protected String getTag() {
        return "properties";
    }

    @Override
    protected String getNameCacheKey() {
        // The cache key holds the same text as the tag, and getCacheData and the request's cache
        // key both use it.
        return "properties";
    }

    private Map<String, String> getPropertiesData(JSONObject response) {

        // An empty object gives an empty map, not null, so it is emitted as a normal result.
        try {
            Map<String, String> properties = new HashMap<>();
            Iterator<String> propertyIterator = response.keys();
            while (propertyIterator.hasNext()) {
                String propertyKey = propertyIterator.next();
                String propertyValue = response.getString(propertyKey);
                properties.put(propertyKey, propertyValue);
            }
            return properties;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
