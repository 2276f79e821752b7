/*
 * Loads basic app information as a JSON array through the array-based caching base class and
 * merges the keys of every object in it into one string map. Network and cached arrays go through
 * the same getInformation step. A JSONException becomes onError with a NullPointerException, and
 * Volley or cache errors are passed through unchanged. The tag and cache key share one value.
 */
package com.brideno.refactor.usecase.request;

import android.util.Log;

import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.refactor.usecase.base.GettingArrayResponseUseCase;

import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GettingBasicInformationUseCase extends GettingArrayResponseUseCase<Map<String, String>> {

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONArray response, ObservableEmitter<Map<String, String>> e) {

        Map<String, String> info = getInformation(response);

        // A null map signals a JSONException inside getInformation.
        if (info == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(info);
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<Map<String, String>> e) {
        // The request error is forwarded as it is and ends the stream.
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONArray response, ObservableEmitter<Map<String, String>> e) {

        // Cached arrays use the same merge as network arrays.
        Map<String, String> info = getInformation(response);

        if (info == null) {
            e.onError(new NullPointerException("try/catch"));
        } else {
            e.onNext(info);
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
        // The API key comes from the shared static field, the same way the other request use cases
        // read it.
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }


    @Override
    protected String getTag() {
        return "information";
    }

    @Override
    protected String getNameCacheKey() {
        // The cache key matches the tag, so the cached copy and cancellation both use this one
        // value.
        return "information";
    }

    private Map<String, String> getInformation(JSONArray response) {

        Log.e("BRIDENO", "getAppBasicInformation Response - ");

        try {
            Map<String, String> information = new HashMap<>();
            // Later objects overwrite earlier keys. For example, [{"a":"1"},{"a":"2"}] gives
            // {a=2}, and an empty array gives an empty map.
            for (int index = 0; index < response.length(); index++) {

                // Any element that is not an object throws JSONException, which discards
                // everything merged so far.
                Iterator<String> keys = response.getJSONObject(index).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = response.getJSONObject(index).getString(key);
                    information.put(key, value);
                }
            }
            return information;

        } catch (JSONException exception) {
            exception.printStackTrace();
            // Returning null makes the handlers emit an error instead of a partial map.
            return null;
        }
    }
}
