/*
 * Turns a GET URL into an RxJava Observable that loads one JSON object with Volley and caches the
 * body under a key chosen by the subclass. It falls back to that cache when there is no connection
 * or when the request fails. While connected, any entry under the main key is first moved to a
 * temporary key, and then the request is queued. A success stores a fresh entry, passes the JSON
 * to the online handler and completes. A failure moves the saved entry back and serves it through
 * the offline handler, or calls the online error handler if nothing was saved. Subclasses supply
 * the four handlers, the headers, the tag and the cache keys, and dispose cancels queued requests
 * by tag.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.usecase.request.RequestUseCase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class GettingObjectResponseUseCase<T> extends RequestUseCase<T, String> {

    @Override
    public Observable<T> buildUseCaseObservable(final String url) {
        // All the work runs inside subscribe, so no network or cache access happens until someone
        // subscribes, and each subscription builds and queues its own request.
        return Observable.create(new ObservableOnSubscribe<T>() {

            @Override
            public void subscribe(final ObservableEmitter<T> e) throws Exception {

                // The connectivity check chooses the path: a live request with a cache fallback,
                // or a direct cache read through getCacheData.
                if (LVATabUtilities.isConnected()) {

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "Response - " + url);
                            // The handler is expected to call onNext or onError. onComplete
                            // follows in either case, and RxJava ignores it if the handler already
                            // ended the stream with onError.
                            handleResponseOnBackgroundForOnline(response, e);
                            e.onComplete();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("BRIDENO", "Error - " + url);
                            FirebaseCrashlytics.getInstance().recordException(error);
                            // restore the previous cache entry and serve it instead
                            Cache.Entry tempEntry = LVATabUtilities.volleyRequestQueue.getCache().get(getNameCacheKeyTemp());

                            // An entry exists under the temporary key only if one sat under the
                            // main key when this request was queued. Copying it back and removing
                            // the temporary key restores that earlier state, and then the entry is
                            // parsed through the offline handlers.
                            if (tempEntry != null) {
                                LVATabUtilities.volleyRequestQueue.getCache().put(getNameCacheKey(), tempEntry);
                                LVATabUtilities.volleyRequestQueue.getCache().remove(getNameCacheKeyTemp());

                                getCacheData(e, getNameCacheKey());

                            } else {
                                // There is no earlier copy to fall back on, so the Volley error
                                // goes to the subclass's online error handler.
                                handleErrorOnBackgroundForOnline(error, e);
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Non-null subclass headers replace Volley's defaults entirely, and
                            // returning null keeps the defaults.
                            Map<String, String> headers = GettingObjectResponseUseCase.this.getHeaders();
                            if (headers != null)
                                return headers;
                            return super.getHeaders();
                        }

                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            try {
                                // parseCacheHeaders can return null when the server's headers
                                // forbid caching. A blank entry is created so the response is
                                // still stored.
                                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                                if (cacheEntry == null) {
                                    cacheEntry = new Cache.Entry();
                                }
                                // These values override the server's caching rules. With now =
                                // 1,000 ms, softTtl becomes 121,000 ms: until then Volley serves
                                // the cached copy without a network call, and after it Volley
                                // serves the copy and refreshes it.
                                final long cacheHitButRefreshed = 2 * 60 * 1000; // in 2 minutes cache will be hit, but also refreshed on background
                                // ttl is now plus this fixed span. Once it passes, Volley treats
                                // the entry as expired and no longer serves it.
                                final long cacheExpired = 118719488L; // after this the cache entry expires completely
                                long now = System.currentTimeMillis();
                                final long softExpire = now + cacheHitButRefreshed;
                                final long ttl = now + cacheExpired;
                                cacheEntry.data = response.data;
                                cacheEntry.softTtl = softExpire;
                                cacheEntry.ttl = ttl;
                                String headerValue;
                                // Date, Last-Modified and ETag are copied onto the entry so that
                                // Volley can send conditional request headers when it refreshes
                                // the entry.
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
                                // The charset comes from the Content-Type header, with UTF-8 as
                                // the default when the header names none.
                                final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                                return Response.success(new JSONObject(jsonString), cacheEntry);
                            } catch (UnsupportedEncodingException | JSONException | OutOfMemoryError e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                return Response.error(new ParseError(e));
                            } catch (Throwable e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                return Response.error(new ParseError(e));
                            }
                        }

                        @Override
                        public String getCacheKey() {
                            // The request's cache key must be the same as the one used by the swap
                            // and restore steps and by getCacheData, or Volley would write entries
                            // where they are never read.
                            return getNameCacheKey();
                        }
                    };
                    // keep the current cache entry aside so it can be restored if the request fails
                    Cache.Entry entry = LVATabUtilities.volleyRequestQueue.getCache().get(getNameCacheKey());
                    // Moving the entry off the main key means Volley's own cache lookup for this
                    // request finds nothing and goes to the network instead of serving the stored
                    // copy. The copy survives under the temporary key for the error listener.
                    if (entry != null) {
                        LVATabUtilities.volleyRequestQueue.getCache().put(getNameCacheKeyTemp(), entry);
                        LVATabUtilities.volleyRequestQueue.getCache().remove(getNameCacheKey());
                    }
                    // The first attempt waits 30 seconds, and retries use Volley's default retry
                    // count and backoff multiplier.
                    int MY_SOCKET_TIMEOUT_MS = 30000;
                    request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The tag is what dispose uses to cancel this request.
                    request.setTag(getTag());
                    LVATabUtilities.volleyRequestQueue.add(request);

                } else {
                    Log.d("BRIDENO", "No internet connection, getting cached result");
                    // When there is no connection, the result comes only from the cache and is
                    // passed to the offline handlers.
                    getCacheData(e, getNameCacheKey());
                }
            }
        });
    }

    /**
     * Receives the freshly parsed network object. The base class calls onComplete after this
     * returns.
     */
    @WorkerThread
    protected abstract void handleResponseOnBackgroundForOnline(JSONObject object, ObservableEmitter<T> e);

    /**
     * Called only when the request failed and no earlier entry had been saved to restore.
     */
    @WorkerThread
    protected abstract void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<T> e);

    /**
     * Receives cached JSON, both when offline and after a failed request whose entry was restored.
     * The base class does not call onComplete on this path.
     */
    @WorkerThread
    protected abstract void handleResponseOnBackgroundForOffline(JSONObject object, ObservableEmitter<T> e);

    /**
     * Called when the cache has no entry, with the message "no cache", or when decoding or parsing
     * fails, with that exception's message.
     */
    @WorkerThread
    protected abstract void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<T> e);

    /**
     * Returning null leaves Volley's default headers in place.
     */
    protected abstract Map<String, String> getHeaders();

    /**
     * The same tag marks each queued request and is passed to cancelAll in dispose, so it has to
     * stay the same between calls.
     */
    protected abstract String getTag();

    /**
     * The cacheKey parameter names the cache entry to read. A missing entry and any decode or parse failure
     * both go to the offline error handler.
     */
    private void getCacheData(ObservableEmitter<T> e, String cacheKey) {
        try {
            Cache.Entry cacheEntry = LVATabUtilities.volleyRequestQueue.getCache().get(cacheKey);
            if (cacheEntry != null) {
                // Cached bytes are always decoded as UTF-8, unlike the network path, which honours
                // the charset in the response headers.
                final String jsonString = new String(cacheEntry.data, "UTF-8");
                JSONObject response = new JSONObject(jsonString);
                Log.e("BRIDENO", "Cached Response - " + cacheKey);
                handleResponseOnBackgroundForOffline(response, e);
            } else {
                handleErrorOnBackgroundForOffline(new VolleyError("no cache"), e);
            }
        } catch (Exception ex) {
            Log.d("BRIDENO", "Error loading cached result");
            ex.printStackTrace();
            // The exception's message may be null, in which case the VolleyError carries no
            // message.
            handleErrorOnBackgroundForOffline(new VolleyError(ex.getMessage()), e);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // cancelAll cancels every queued request with this tag, including those queued by other
        // instances that return the same tag.
        LVATabUtilities.volleyRequestQueue.cancelAll(getTag());
    }
}
