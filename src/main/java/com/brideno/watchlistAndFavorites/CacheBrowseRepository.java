/*
 * Keeps in-memory copies of the favourites list and the watchlist on top of the network-backed
 * BrowseRepository, so that reads after the first non-empty fetch are answered locally. Each list
 * lives in its own BrowseListCache. A get fills that cache once from the server response and
 * raises the matching isCached flag, and until resetCache clears it, later gets never reach the
 * network. Put and delete calls edit the cache first and then delegate to the superclass, undoing
 * the edit in their failure callbacks. They also set the shared LVATabUtilities change flags to
 * true, and back to false when the call fails.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class CacheBrowseRepository extends BrowseRepository {
    protected static boolean isStoreCacheWatchlistAndFavorite = true;
    /**
     * Kept in step with the superclass item by setItem; deleteFavourites and deleteWatchList
     * remove and restore this item, not an argument.
     */
    private IItem item;
    protected BrowseListCache cacheFavorite;
    protected BrowseListCache cacheWatchlist;
    /**
     * These two flags are raised only by a non-empty fetch in onCacheWatchList or
     * onCacheFavourites; while a flag is false, the matching get goes to the network.
     */
    protected boolean isCachedWatchList = false;
    protected boolean isCachedFavorite = false;

    /**
     * Both caches start as empty lists, so puts and deletes made before the first fetch edit those
     * empty lists.
     */
    protected CacheBrowseRepository(IItem item) {
        super(item);
        this.item = item;

        cacheFavorite = new BrowseListCache();
        cacheWatchlist = new BrowseListCache();
    }

    @Override
    public void setupContext(Context ctx) {
        super.setupContext(ctx);
    }

    @Override
    public void setItem(IItem item) {
        super.setItem(item);
        this.item = item;
    }

    @Override
    public String putFavourites(IItem item, final Response.Listener<FavouritesResponse> success,
                                final Response.ErrorListener errorListener) {
        onPutFavorite(item);
        // The flag is set to true before the request and reset to false in the error listener, so
        // it ends true unless the add fails.
        LVATabUtilities.isChangedFavourites = true;
        // The success wrapper leaves the cache alone because onPutFavorite has already added the
        // item; only the error path takes the entry out again.
        return super.putFavourites(item,
                new Response.Listener<FavouritesResponse>() {
                    @Override
                    public void onResponse(FavouritesResponse response) {
                        if (success != null) {
                            success.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Removes the first cached entry with the same id and type; if a matching
                        // entry was already in the list, that older entry may be the one removed
                        // instead of the one just added.
                        onDeleteFavorite(item);
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        LVATabUtilities.isChangedFavourites = false;
                    }
                });
    }

    /**
     * Mirrors putFavourites, using the watchlist cache and the isChangedWatchList flag.
     */
    @Override
    public String putWatchList(IItem item, final Response.Listener<WatchlistResponse> success,
                               final Response.ErrorListener errorListener) {
        onPutWatchList(item);
        LVATabUtilities.isChangedWatchList = true;
        return super.putWatchList(item,
                new Response.Listener<WatchlistResponse>() {
                    @Override
                    public void onResponse(WatchlistResponse response) {
                        if (success != null) {
                            success.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDeleteWatchList(item);
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        LVATabUtilities.isChangedWatchList = false;
                    }
                });
    }

    @Override
    public boolean deleteFavourites(final Callback callback) {
        // Delete acts on the item last given to setItem, not on an argument. On failure or a
        // refused delete the item is re-added through add, which gives it a fresh generated id
        // and appends it at the end of the list.
        onDeleteFavorite(item);
        LVATabUtilities.isChangedFavourites = true;
        return super.deleteFavourites(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                if (callback != null) {
                    // The caller's callback runs before the cache is restored, so inside it the
                    // cached list still lacks the item.
                    callback.onResponse(call, response);
                }
                // A refused delete is undone like a failed one.
                if (!response.isSuccessful()) {
                    onPutFavorite(item);
                    LVATabUtilities.isChangedFavourites = false;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
                onPutFavorite(item);
                LVATabUtilities.isChangedFavourites = false;
            }
        });
    }

    /**
     * Mirrors deleteFavourites: the current item leaves the watchlist cache first and is re-added,
     * with a new generated id at the end of the list, on failure or on a non-successful status.
     */
    @Override
    public boolean deleteWatchList(final Callback callback) {
        onDeleteWatchList(item);
        LVATabUtilities.isChangedWatchList = true;
        return super.deleteWatchList(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
                // A refused delete is undone like a failed one.
                if (!response.isSuccessful()) {
                    onPutWatchList(item);
                    LVATabUtilities.isChangedWatchList = false;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
                onPutWatchList(item);
                LVATabUtilities.isChangedWatchList = false;
            }
        });
    }

    /**
     * When isCachedFavorite is true the network is skipped, and the listener is called
     * synchronously with a response wrapping the live cache list.
     */
    @Override
    public void getFavourites(final Response.Listener<FavouritesResponse> success,
                              final Response.ErrorListener errorListener) {
        if (isCachedFavorite()) {
            if (success != null) {
                success.onResponse(getFavouritesResponseFromCache());
            }
        } else {
            // errorListener is passed through unwrapped, so a failed fetch leaves the cache and
            // both flags unchanged.
            super.getFavourites(new Response.Listener<FavouritesResponse>() {
                @Override
                public void onResponse(FavouritesResponse response) {
                    // The caller gets a response built from the cache, not the server response
                    // itself. When the server list is empty, onCacheFavourites keeps the old list,
                    // so the caller receives that list, for example items added by putFavourites
                    // before any fetch.
                    onCacheFavourites(response);
                    if (success != null) {
                        success.onResponse(getFavouritesResponseFromCache());
                    }
                }
            }, errorListener);
        }
    }

    /**
     * Same flow as getFavourites, using the watchlist cache and isCachedWatchList.
     */
    @Override
    public void getWatchList(final Response.Listener<WatchlistResponse> success,
                             final Response.ErrorListener errorListener) {
        if (isCachedWatchList()) {
            if (success != null) {
                success.onResponse(getWatchListResponseFromCache());
            }
        } else {
            super.getWatchList(new Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {
                    onCacheWatchList(response);
                    if (success != null)
                        success.onResponse(getWatchListResponseFromCache());
                }
            }, errorListener);
        }
    }

    /**
     * The new response's responses field is the cache's own list, not a copy, so a caller that
     * edits it changes the cache; null is returned only when the cache holds no list.
     */
    private FavouritesResponse getFavouritesResponseFromCache() {
        FavouritesResponse response = null;
        if (isFavoriteCacheCreated()) {
            response = new FavouritesResponse();
            List<BrowseResponse> data = cacheFavorite.get();
            if (data != null) response.responses = data;
            else response = null;
        }
        return response;
    }

    private WatchlistResponse getWatchListResponseFromCache() {
        WatchlistResponse response = null;
        if (isWatchCacheCreated()) {
            response = new WatchlistResponse();
            List<BrowseResponse> data = cacheWatchlist.get();
            if (data != null) response.responses = data;
            else response = null;
        }
        return response;
    }

    /**
     * cacheList starts as an empty ArrayList, clear empties it without discarding it, and
     * setCacheList ignores null, so this is false only when the cache object itself is null.
     */
    protected boolean isFavoriteCacheCreated() {
        return cacheFavorite != null && cacheFavorite.get() != null;
    }

    private boolean isWatchCacheCreated() {
        return cacheWatchlist != null && cacheWatchlist.get() != null;
    }

    public boolean isCachedWatchList() {
        return isCachedWatchList;
    }

    public boolean isCachedFavorite() {
        return isCachedFavorite;
    }

    /**
     * Removes the entry with itemId = item.getItemId() and itemType = item.getType() from the watchlist cache
     */
    private void onDeleteWatchList(IItem item) {
        if (isWatchCacheCreated())
            cacheWatchlist.remove(item);
    }

    /**
     * Removes the entry with itemId = item.getItemId() and itemType = item.getType() from the favorite cache
     */
    private void onDeleteFavorite(IItem item) {
        if (isFavoriteCacheCreated())
            cacheFavorite.remove(item);
    }

    private void onPutWatchList(IItem item) {
        if (isWatchCacheCreated())
            cacheWatchlist.add(item);
    }

    private void onPutFavorite(IItem item) {
        if (isFavoriteCacheCreated())
            cacheFavorite.add(item);
    }

    /**
     * A null or empty server list is ignored and leaves the flag false, so the next getFavourites
     * fetches again. Otherwise the server's list object becomes the cache, replacing anything
     * added locally before.
     */
    private void onCacheFavourites(FavouritesResponse favouritesResponse) {
        if (favouritesResponse == null || favouritesResponse.responses == null ||
                favouritesResponse.responses.size() == 0) return;
        List<BrowseResponse> list = favouritesResponse.responses; //get favorite list
        if (!isCachedFavorite) { //if not cached favorite list
            cacheFavorite.setCacheList(list);
            isCachedFavorite = true;
        }
    }

    private void onCacheWatchList(WatchlistResponse watchlistResponse) {
        if (watchlistResponse == null || watchlistResponse.responses == null ||
                watchlistResponse.responses.size() == 0) return;
        List<BrowseResponse> list = watchlistResponse.responses; //get watchlist
        if (!isCachedWatchList) { //if not cached watchlist
            cacheWatchlist.setCacheList(list);
            isCachedWatchList = true;
        }
    }

    /**
     * Lowers both flags and empties both lists, so the next get of each list fetches again; the
     * generated-id counters go back to their starting value.
     */
    public void resetCache() {
        isCachedWatchList = false;
        isCachedFavorite = false;
        clearWatchlistCache();
        clearFavoriteCache();
    }

    private boolean clearWatchlistCache() {
        if (cacheWatchlist != null) {
            cacheWatchlist.clear();
            return true;
        }
        return false;
    }

    private boolean clearFavoriteCache() {
        if (cacheFavorite != null) {
            cacheFavorite.clear();
            return true;
        }
        return false;
    }

    /**
     * Ordered BrowseResponse entries for one list, plus a counter that supplies ids for entries
     * added locally rather than fetched.
     */
    private static class BrowseListCache {
        /**
         * Starting value for locally generated ids. add pre-increments it, so the first added
         * entry gets this value plus one and the second gets it plus two.
         */
        private long autoIncreaseId = 9223372036854770807L;
        private List<BrowseResponse> cacheList = new ArrayList<BrowseResponse>();

        public BrowseListCache() {
        }

        public void clear() {
            if (cacheList != null) {
                cacheList.clear();
            }
            autoIncreaseId = 9223372036854770807L;
        }

        public List<BrowseResponse> get() {
            return cacheList;
        }

        public boolean isEmpty() {
            if (cacheList != null) {
                return cacheList.isEmpty();
            }
            return true;
        }

        public void add(IItem item) {
            // The entry is appended at the end, with its id taken from the counter rather than
            // from the server.
            cacheList.add(new BrowseResponse(item, ++autoIncreaseId));
        }

        public void setCacheList(List<BrowseResponse> cacheList) {
            if (cacheList == null) {
                return;
            }
            this.cacheList = cacheList;
        }

        /**
         * A linear scan that removes only the first entry whose itemId equals the item's id and
         * whose type passes equalType; with no match the list is unchanged. The break matters
         * because size was read once and removing an entry shifts the later indices.
         */
        public void remove(IItem item) {
            BrowseResponse r;
            for (int i = 0, size = cacheList.size(); i < size; i++) {
                r = cacheList.get(i);

                if (item.getItemId().equals(r.itemId) && equalType(item, r)) {
                    cacheList.remove(i);
                    break;
                }
            }
        }

        /**
         * An entry with a null or empty itemType matches an item of any type; otherwise the
         * strings must be equal, so a stored "x" matches only an item whose getType() returns "x".
         */
        public boolean equalType(IItem item, BrowseResponse response) {
            if (TextUtils.isEmpty(response.itemType)) return true;
            return response.itemType.equals(item.getType());
        }
    }
}
