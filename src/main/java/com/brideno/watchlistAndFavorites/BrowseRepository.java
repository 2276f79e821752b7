/*
 * Keeps one shared repository for the signed-in customer's favourites and watchlist, choosing the
 * caching subclass at first use when CacheBrowseRepository's flag is on. Adds post a JSON body
 * through the private Volley request and return a tag made of path and item id. The favourites
 * read uses the same Volley request, while the watchlist read goes through a Retrofit request
 * whose answer is passed on to Volley-style listeners. The query URLs built here read app id,
 * customer id and access token at call time, so they carry whatever those getters return at that
 * moment.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brideno.core.IItem;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.core.api.request.GettingWatchlistRequest;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.WatchlistAndFavoriteHelper;
import com.brideno.usecase.RetrofitRequestUseCase;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Favourites and watchlist of the signed-in customer on the API: adds and reads through Volley,
 * deletes and the watchlist read through Retrofit. Deletes act on the item last given to setItem.
 * Listeners and callbacks may be null.
 */
public class BrowseRepository {

    /**
     * Created once and never replaced, so the cache flag is read only at the first getInstance
     * call; changing it later has no effect.
     */
    private static BrowseRepository instance;
    private static final Gson GSON = new Gson();

    /**
     * The item the two delete methods act on; the instance is shared, so setItem or
     * getInstance(item) from any caller replaces it for all callers.
     */
    private IItem item;
    /**
     * Set only through setupContext; no method of this class reads it.
     */
    protected Context context;

    protected BrowseRepository(IItem item) {
        this.item = item;
    }

    /**
     * One shared repository, so the CacheBrowseRepository copies live as long as the app.
     */
    public static synchronized BrowseRepository getInstance() {
        // The synchronized method makes this check and the creation one step, so concurrent first
        // calls still get a single instance.
        if (instance == null) {
            instance = CacheBrowseRepository.isStoreCacheWatchlistAndFavorite
                    ? new CacheBrowseRepository(null) : new BrowseRepository(null);
        }
        return instance;
    }

    public static BrowseRepository getInstance(IItem item) {
        BrowseRepository repository = getInstance();
        // With a null item the deletes that follow send nothing and return false.
        repository.setItem(item);
        return repository;
    }

    public void setupContext(Context ctx) {
        context = ctx;
    }

    public void setItem(IItem item) {
        this.item = item;
    }

    public String putFavourites(IItem item, Response.Listener<FavouritesResponse> success,
                                Response.ErrorListener errorListener) {
        // The second argument of getBody selects the list: false builds a favourites body, true a
        // watchlist body.
        return add("api2_add_favourite.php", WatchlistAndFavoriteHelper.getBody(item.getItemId(), false),
                FavouritesResponse.class, success, errorListener);
    }

    public String putWatchList(IItem item, Response.Listener<WatchlistResponse> success,
                               Response.ErrorListener errorListener) {
        return add("api2_add_watchlist.php", WatchlistAndFavoriteHelper.getBody(item.getItemId(), true),
                WatchlistResponse.class, success, errorListener);
    }

    public boolean deleteFavourites(final Callback callback) {
        // No item means nothing is sent and false comes back; true only means the request was
        // enqueued, not that the server removed anything.
        if (item == null) return false;
        final BrowseBody body = WatchlistAndFavoriteHelper.getBody(item.getItemId(), false);
        // A one-off use case per call: the body becomes its params, and the credentials are read
        // when execute calls request.
        new RetrofitRequestUseCase<Object, BrowseBody>(body) {
            @Override
            protected Call<Object> request(Callback<Object> c) {
                return getService().deleteFavourites(LVATabUtilities.getAppId(), Utilities.getExternalCustomerID(),
                        SharedPreferences.getAccessToken(), getParams());
            }
        }.execute(orEmpty(callback));
        return true;
    }

    public boolean deleteWatchList(final Callback callback) {
        if (item == null) return false;
        // Same as the favourites delete, with true so the body targets the watchlist.
        final BrowseBody body = WatchlistAndFavoriteHelper.getBody(item.getItemId(), true);
        new RetrofitRequestUseCase<Object, BrowseBody>(body) {
            @Override
            protected Call<Object> request(Callback<Object> c) {
                return getService().deleteWatchlist(LVATabUtilities.getAppId(), Utilities.getExternalCustomerID(),
                        SharedPreferences.getAccessToken(), getParams());
            }
        }.execute(orEmpty(callback));
        return true;
    }

    public void getFavourites(Response.Listener<FavouritesResponse> success, Response.ErrorListener errorListener) {
        // A GET with a null body, so GsonRequest sends no request body; the credentials travel
        // only in the query string from url.
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<>(Request.Method.GET,
                url("api2_get_favourites.php"), null, FavouritesResponse.class, success, errorListener));
    }

    /**
     * Reads through GettingWatchlistRequest; an unsuccessful HTTP status goes to the error listener.
     */
    public void getWatchList(final Response.Listener<WatchlistResponse> success,
                             final Response.ErrorListener errorListener) {
        new GettingWatchlistRequest().execute(new Callback<WatchlistResponse>() {
            @Override
            public void onResponse(Call<WatchlistResponse> call, retrofit2.Response<WatchlistResponse> response) {
                // A successful status with a null body also goes to the error listener, e.g.
                // status 200 with no body gives "HTTP 200", and a 401 gives "HTTP 401".
                if (response.isSuccessful() && response.body() != null) {
                    if (success != null) success.onResponse(response.body());
                } else if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<WatchlistResponse> call, Throwable t) {
                // Network failures are wrapped too, so listeners only ever see VolleyError,
                // whichever library made the call.
                if (errorListener != null) errorListener.onErrorResponse(new VolleyError(t));
            }
        });
    }

    private <T> String add(String path, BrowseBody body, Class<T> type, Response.Listener<T> success,
                           Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<>(Request.Method.POST, url(path), GSON.toJson(body), type,
                success, errorListener);
        // The tag is the path plus item id, e.g. "api2_add_watchlist.php" with item id 42 gives
        // "api2_add_watchlist.php42"; the same string is returned, matching what Volley's
        // cancelAll(tag) expects.
        request.setTag(path + body.itemId);
        LVATabUtilities.volleyRequestQueue.add(request);
        return path + body.itemId;
    }

    private static String url(String path) {
        return IntegrationVidApp.appBaseURL + path + "?appId=" + LVATabUtilities.getAppId()
                + "&customerId=" + Utilities.getExternalCustomerID()
                + "&accessToken=" + SharedPreferences.getAccessToken();
    }

    @SuppressWarnings("unchecked")
    private static Callback<Object> orEmpty(final Callback callback) {
        // The raw callback is cast unchecked, so a caller's callback must accept Object responses;
        // null is replaced by a no-op so execute always has a callback to enqueue with.
        if (callback != null) return (Callback<Object>) callback;
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        };
    }

    /**
     * A Volley request with a JSON body whose response Gson turns into type.
     */
    private static class GsonRequest<T> extends Request<T> {
        private final String body;
        private final Class<T> type;
        private final Response.Listener<T> success;

        GsonRequest(int method, String url, String body, Class<T> type, Response.Listener<T> success,
                    Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body;
            this.type = type;
            this.success = success;
            // Volley never caches these responses, so every read goes to the server.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // Null for the GET reads, which then carry no body.
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decoded as UTF-8 whatever the response headers say; an empty body parses to null
                // and is delivered as a null success.
                T parsed = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                // Any Gson runtime failure, such as malformed JSON, becomes a ParseError that
                // Volley delivers to the error listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // With a null listener the parsed result is dropped.
            if (success != null) success.onResponse(response);
        }
    }
}
