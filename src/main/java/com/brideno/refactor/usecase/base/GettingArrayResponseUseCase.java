/*
 * Fetches a JSON array over HTTP with Volley and wraps it as an RxJava Observable, falling back to
 * Volley's cache when offline or when the request fails. When online, subscribing first moves the
 * entry under getNameCacheKey() aside to getNameCacheKeyTemp(), then queues the request, whose
 * parsed response is cached under the main key. When offline, or after an error with a saved
 * entry, getCache reads and parses the stored bytes. Subclasses turn results into emissions
 * through four handlers and supply headers and a request tag.
 */
package com.brideno.refactor.usecase.base;

import android.util.Log;

import androidx.annotation.WorkerThread;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.usecase.request.RequestUseCase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class GettingArrayResponseUseCase<T> extends RequestUseCase<T, String> {

    @Override
    public Observable<T> buildUseCaseObservable(final String url) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> e) throws Exception {

                // Connectivity is checked once per subscription; offline subscribers are served
                // from the cache without sending any request.
                if (LVATabUtilities.isConnected()) {

                    JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                            url, null,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Log.e("BRIDENO", "Response - " + url);
                                    handleResponseOnBackgroundForOnline(response, e);
                                    // The handler runs first so its items come before completion.
                                    // The error and cached paths never call onComplete here,
                                    // leaving the end of the stream to their handlers.
                                    e.onComplete();
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            FirebaseCrashlytics.getInstance().recordException(error);
                            Log.d("BRIDENO", "Error - " + url + error.getMessage());
                            // Fall back to the entry saved aside before the request was sent
                            Cache.Entry cache = LVATabUtilities.volleyRequestQueue.getCache().get(getNameCacheKeyTemp());
                            // A saved entry is put back under the main key and the temporary key
                            // is cleared before it is served, so the cache looks as it did before
                            // the request. Without one, the online error handler gets the Volley
                            // error. Parse failures from parseNetworkResponse also arrive here.
                            if (cache != null) {
                                LVATabUtilities.volleyRequestQueue.getCache().put(getNameCacheKey(), cache);
                                LVATabUtilities.volleyRequestQueue.getCache().remove(getNameCacheKeyTemp());
                                getCache(e, getNameCacheKey());
                            } else {
                                handleErrorOnBackgroundForOnline(error, e);
                            }
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // A non-null map from the subclass replaces Volley's default headers
                            // entirely; null falls back to those defaults.
                            Map<String, String> headers = GettingArrayResponseUseCase.this.getHeaders();
                            if (headers != null) return headers;
                            return super.getHeaders();
                        }

                        @Override
                        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                            try {
                                // The server's cache headers are only a starting point. The data,
                                // both expiry times, the date, Last-Modified, ETag and the headers
                                // are then set from this response.
                                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                                if (cacheEntry == null) {
                                    cacheEntry = new Cache.Entry();
                                }
                                final long cacheHitButRefreshed = 2 * 60 * 1000; // in 2 minutes cache will be hit, but also refreshed on background
                                final long cacheExpired = 118719488L; // after this the cache entry expires completely
                                long now = System.currentTimeMillis();
                                // softTtl is two minutes from now and ttl is now plus the fixed
                                // cacheExpired span; with now = 1,000,000 ms, softTtl = 1,120,000.
                                // Volley treats an entry past softTtl but before ttl as usable but
                                // due for a refresh.
                                final long softExpire = now + cacheHitButRefreshed;
                                final long ttl = now + cacheExpired;
                                cacheEntry.data = response.data;
                                cacheEntry.softTtl = softExpire;
                                cacheEntry.ttl = ttl;
                                String headerValue;
                                headerValue = response.headers.get("Date");
                                if (headerValue != null) {
                                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                headerValue = response.headers.get("Last-Modified");
                                if (headerValue != null) {
                                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                headerValue = response.headers.get("ETag");
                                if (headerValue != null) {
                                    cacheEntry.etag = headerValue;
                                }
                                cacheEntry.responseHeaders = response.headers;

                                // Decoded with the charset from the response headers, or UTF-8
                                // when they name none, as getCache decodes the stored bytes.
                                final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                                return Response.success(new JSONArray(jsonString), cacheEntry);
                            } catch (UnsupportedEncodingException | JSONException | OutOfMemoryError e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                return Response.error(new ParseError(e));
                            } catch (Throwable throwable) {
                                FirebaseCrashlytics.getInstance().recordException(throwable);
                                return Response.error(new ParseError(throwable));
                            }
                        }

                        @Override
                        public String getCacheKey() {
                            // Tying the request's cache key to getNameCacheKey() stores the parsed
                            // entry where the swap below and getCache look for it.
                            return getNameCacheKey();
                        }
                    };
                    // Adding request to request queue
                    Cache.Entry oldCacheEntry = LVATabUtilities.volleyRequestQueue.getCache().get(getNameCacheKey());
                    if (oldCacheEntry != null) {
                        LVATabUtilities.volleyRequestQueue.getCache().put(getNameCacheKeyTemp(), oldCacheEntry);
                        LVATabUtilities.volleyRequestQueue.getCache().remove(getNameCacheKey());
                    }
                    // Each attempt times out after 30 seconds, with Volley's default retry count
                    // and backoff multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(30000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    request.setTag(getTag());
                    LVATabUtilities.volleyRequestQueue.add(request);

                } else {
                    Log.d("BRIDENO", "No internet connection, getting cached result");
                    getCache(e, getNameCacheKey());
                }
            }
        });
    }

    /**
     * Sends the entry under cacheKey to the offline response handler. A missing entry or
     * unreadable data goes to the offline error handler instead.
     */
    private void getCache(ObservableEmitter<T> e, String cacheKey) {
        try {
            Cache.Entry cachedData = LVATabUtilities.volleyRequestQueue.getCache().get(cacheKey);
            if (cachedData != null) {
                String cachedResponseJson = new String(cachedData.data, "UTF-8");
                JSONArray cachedResponse = new JSONArray(cachedResponseJson);
                Log.e("BRIDENO", "Cached Response - " + cacheKey);
                handleResponseOnBackgroundForOffline(cachedResponse, e);
            } else {
                handleErrorOnBackgroundForOffline(new VolleyError("no cache"), e);
            }
        } catch (Exception ex) {
            Log.d("BRIDENO", "Error loading cached result");
            ex.printStackTrace();
            handleErrorOnBackgroundForOffline(new VolleyError(ex.getMessage()), e);
        }
    }


    /**
     * Each handler receives the emitter and decides what to emit and whether to end the stream.
     * The offline pair serve both the no-network path and the error fallback that reads a restored
     * cache entry.
     */
    @WorkerThread
    protected abstract void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<T> e);

    @WorkerThread
    protected abstract void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<T> e);

    @WorkerThread
    protected abstract void handleResponseOnBackgroundForOffline(JSONArray response, ObservableEmitter<T> e);

    @WorkerThread
    protected abstract void handleResponseOnBackgroundForOnline(JSONArray response, ObservableEmitter<T> e);

    protected abstract Map<String, String> getHeaders();

    /**
     * Used both to tag each queued request and to cancel them in dispose(), so requests from any
     * use case returning the same tag are cancelled together, and Volley then skips their
     * listeners.
     */
    protected abstract String getTag();

    @Override
    public void dispose() {
        super.dispose();
        LVATabUtilities.volleyRequestQueue.cancelAll(getTag());
    }

}
