/*
 * Drives the favourites and watchlist buttons of a video detail screen through one shared handler
 * instance. getInstance hides the buttons that the feature checks disable, binds the current item,
 * and registers the handler as their click listener. It then asks the repository for each list to
 * learn whether the item is already in it. Each button's state is held in an isAdded flag and
 * mirrored in its icon and label. A click flips the state at once, calls the repository to add or
 * delete, and flips it back when the call fails. Buttons are held through weak references, so
 * every view access first checks that the view is still there.
 */
package com.brideno.watchlistAndFavorites;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.core.details_video.CustomizedAppProperty;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.react.AddToPlayListFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.utilities.SendBroadcast;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * <p>
 * Manages the watch list and favorites buttons.
 * <p>
 * Adds or deletes the video to/from the Watch List, shown by the icon's fill style
 * Adds or deletes the video to/from Favorites, shown by the icon's fill style
 */
public class WatchlistAndFavoritesHandler implements View.OnClickListener {
    /**
     * One handler is shared by every getInstance call, and each call rebinds the item, the buttons
     * and the repository's item, so only the screen set up last is current.
     */
    private static WatchlistAndFavoritesHandler instance;
    private IItem item;
    /**
     * Created once from the first item seen; after that it is only retargeted through setItem.
     */
    private BrowseRepository repository;
    private WeakReference<ViewGroup> favoritesButton;
    private WeakReference<ViewGroup> watchListButton;
    /**
     * These flags record whether the item is believed to be in each list; onClick uses them to
     * choose between delete and add.
     */
    private boolean isAddedWatchList;
    private boolean isAddedFavorites;

    public static WatchlistAndFavoritesHandler getInstance(IItem item, ViewGroup watchListContent,
                                                           ViewGroup favoritesContent) {
        if (instance == null) {
            instance = new WatchlistAndFavoritesHandler();
        }

        // Visibility is only ever set to GONE here, so a button hidden by one call is not made
        // visible again by a later call.
        if (!ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            favoritesContent.setVisibility(View.GONE);
        }

        if (!ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            watchListContent.setVisibility(View.GONE);
        }

        // With both buttons hidden, the handler keeps its previous item and buttons and sends no
        // request.
        if (watchListContent.getVisibility() == View.GONE &&
                favoritesContent.getVisibility() == View.GONE) {
            return instance;
        }

        instance.item = item;
        instance.setFavoritesButton(favoritesContent);
        // In custom-playlist mode the watchlist button becomes an add-to-playlist entry: it opens
        // the playlist fragment instead of toggling, and its watchlist state is neither fetched
        // nor set here.
        if (GetPropertiesApp.isShowMyLibraryCustomPlaylists()) {
            TextView tx = watchListContent.findViewById(R.id.tx_watchlist);
            if (tx != null) {
                CustomizedAppProperty.setLabelAddToPlayList(tx);
            }
            ImageView icon = watchListContent.findViewById(R.id.ivWatchList);
            CustomizedAppProperty.setIconAddPlayList(icon);
            // The lambda reads instance.item at click time, so it opens the playlist screen for
            // whichever item was bound last.
            watchListContent.setOnClickListener(view -> FullScreenNavigator.openSingleFragment(
                    AddToPlayListFragment.newInstanceItem(instance.item),
                    "AddToPlayList"));
            instance.setFavoritesButton(favoritesContent);
            // The repository is pointed at the item before the fetches below, and later deletes
            // act on the repository's own item.
            instance.setupBrowseRepository(item);
            instance.setupButtonFavourites();
        } else {
            // setFavoritesButton resets the favourite look to unfilled; the fetch below then fills
            // it if the item turns up in the list.
            instance.setFavoritesButton(favoritesContent);
            instance.setWatchListButton(watchListContent);
            instance.setupBrowseRepository(item);
            instance.setupButtonFavourites();
            instance.setupButtonWatchlist();

        }
        return instance;
    }

    private WatchlistAndFavoritesHandler() {
    }

    /**
     * BrowseRepository.getInstance runs only the first time; each later item is handed over with
     * setItem.
     */
    private void setupBrowseRepository(IItem item) {
        if (repository == null) {
            repository = BrowseRepository.getInstance(item);
        }
        repository.setItem(item);
    }

    /**
     * The item counts as a favourite if any one of four id pairs matches, for example the item's
     * id equals an entry's videoId. A match fills the button; no match or a fetch error leaves it
     * unfilled.
     */
    private void setupButtonFavourites() {
        repository.getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {

                String itemId = item.getItemId();
                // With no item id the button keeps its current state, which getInstance has just
                // reset to unfilled through setFavoritesButton.
                if (itemId == null) return;

                // The scan stops at the first matching entry, so only one checkFavorite call is
                // made however many entries match.
                for (BrowseResponse browseResponse : response.responses) {
                    if (itemId.equals(browseResponse.itemId) ||
                            item.getSourceId().equals(browseResponse.sourceItemId) ||
                            itemId.equals(browseResponse.videoId) ||
                            itemId.equals(browseResponse.sourceVideoId)) {
                        checkFavorite();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                }
                uncheckFavorite();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckFavorite();
            }
        });
    }

    /**
     * Same four-way id matching as setupButtonFavourites, applied to the watchlist button.
     */
    private void setupButtonWatchlist() {
        repository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {

                String itemId = item.getItemId();
                if (itemId == null) return;
                for (BrowseResponse browseResponse : response.responses) {
                    if (item.getItemId().equals(browseResponse.itemId) ||
                            item.getSourceId().equals(browseResponse.sourceItemId) ||
                            itemId.equals(browseResponse.videoId) ||
                            itemId.equals(browseResponse.sourceVideoId)) {
                        checkWatchList();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                }
                uncheckWatchList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckWatchList();
            }
        });
    }

    /**
     * The view is held weakly and this handler is registered on it; onClick tells the two buttons
     * apart by view id.
     */
    private void setWatchListButton(ViewGroup v) {
        watchListButton = new WeakReference<>(v);
        watchListButton.get().setOnClickListener(this);
    }

    /**
     * Also shows the unfilled favourite look until the list fetch reports otherwise.
     */
    private void setFavoritesButton(ViewGroup v) {
        favoritesButton = new WeakReference<>(v);
        favoritesButton.get().setOnClickListener(this);
        uncheckFavorite();
    }

    /**
     * The flag is set even when the view has been collected, so a later click still chooses
     * delete.
     */
    private void checkWatchList() {
        isAddedWatchList = true;

        //customizing
        if (watchListButton.get() != null) {
            ImageView ivIconView = watchListButton.get().findViewById(R.id.ivWatchList);
            if (ivIconView != null) {
                CustomizedAppProperty.setIconRemoveWatchlist(ivIconView);
            }

            TextView txTextView = watchListButton.get().findViewById(R.id.tx_watchlist);
            if (txTextView != null) {
                CustomizedAppProperty.setLabelRemoveWatchlist(txTextView);
            }

        }
    }

    private void uncheckWatchList() {
        isAddedWatchList = false;

        //customizing
        if (watchListButton.get() != null) {
            ImageView ivIconView = watchListButton.get().findViewById(R.id.ivWatchList);
            if (ivIconView != null) {
                CustomizedAppProperty.setIconAddWatchlist(ivIconView);
            }

            TextView txTextView = watchListButton.get().findViewById(R.id.tx_watchlist);
            if (txTextView != null) {
                CustomizedAppProperty.setLabelAddWatchlist(txTextView);
            }

        }
    }

    /**
     * With the heart style, the filled heart drawable is loaded through Glide and tinted with the
     * highlight colour; otherwise CustomizedAppProperty supplies the remove-favourite icon.
     */
    private void checkFavorite() {
        isAddedFavorites = true;

        //customizing
        if (favoritesButton.get() != null) {
            ImageView icon = favoritesButton.get().findViewById(R.id.ivFavourites);
            if (icon != null) {
                if (ConditionUsingFeature.checkFavouritesIconIsHeart()) {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_new_heart_favorites_filled)
                            .into(icon);
                    icon.setColorFilter(GetPropertiesApp.getHighlightHEX());
                } else {
                    CustomizedAppProperty.setIconRemoveFavourite(icon);
                }
            }

            TextView tx = favoritesButton.get().findViewById(R.id.tx_favourite);
            if (tx != null) {
                CustomizedAppProperty.setLabelRemoveFavorite(tx);
            }
        }
    }

    /**
     * Counterpart of checkFavorite: either the outline heart with the default colour filter or the
     * add-favourite icon, together with the add label.
     */
    private void uncheckFavorite() {
        isAddedFavorites = false;

        //customizing
        if (favoritesButton.get() != null) {
            ImageView icon = favoritesButton.get().findViewById(R.id.ivFavourites);
            if (icon != null) {
                if (ConditionUsingFeature.checkFavouritesIconIsHeart()) {
                    Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_new_heart_favorites_outline)
                            .into(icon);
                    icon.setColorFilter(CustomizedAppProperty.getColorFilterForDefault(icon));
                } else {
                    CustomizedAppProperty.setIconAddFavourite(icon);
                }
            }

            TextView tx = favoritesButton.get().findViewById(R.id.tx_favourite);
            if (tx != null) {
                CustomizedAppProperty.setLabelAddFavorite(tx);
            }
        }
    }

    /**
     * True only while the view is still referenced and VISIBLE; both GONE and INVISIBLE count as
     * not showing.
     */
    protected boolean isWatchListShowing() {
        return watchListButton.get() != null && watchListButton.get().getVisibility() == View.VISIBLE;
    }

    protected boolean isFavouriteShowing() {
        return favoritesButton.get() != null && favoritesButton.get().getVisibility() == View.VISIBLE;
    }

    /**
     * Logged-out users get the premium dialog or the purchase option instead of a toggle. A toggle
     * updates the button at once and reverts on failure, or on an error status for a delete. The
     * refresh broadcast is sent only on success.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only views with the content_favourite or content_watchlist id react; a click from any
        // other view does nothing.
        if (id == R.id.content_favourite) {
            if (!CheckoutApp.loggedIn()) {
                if (Video.isLockVideoDetailScreenProperty()) {
                    ShowDialogMessage.showConfirmPremium();
                } else {
                    // The purchase option is looked up by the item's id in
                    // LVATabUtilities.vidAppVideos.
                    LVATabUtilities.showPurchaseOption(
                            LVATabUtilities.vidAppVideos.get(item.getItemId())
                    );
                }
                return;
            }

            if (isAddedFavorites) {
                uncheckFavorite();
                // The delete carries no item: it acts on the item the repository was last given
                // through setItem in setupBrowseRepository.
                repository.deleteFavourites(new Callback() {
                    @Override
                    public void onResponse(Call call, retrofit2.Response response) {
                        Log.e("Handler", "onResponse: " + response);
                        if (response.isSuccessful()) {
                            SendBroadcast.refreshFavourite();
                        } else {
                            checkFavorite();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        checkFavorite();
                        Log.e("Handler", "onErrorResponse: " + t);
                    }
                });
            } else {
                checkFavorite();
                // Only the VolleyError path reverts the add; the success listener sends the
                // refresh broadcast without inspecting the response.
                repository.putFavourites(item, new Response.Listener<FavouritesResponse>() {
                    @Override
                    public void onResponse(FavouritesResponse response) {
                        Log.e("Handler", "onResponse: " + response);
                        SendBroadcast.refreshFavourite();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uncheckFavorite();
                        Log.e("Handler", "onErrorResponse: " + error);
                    }
                });
            }
        } else if (id == R.id.content_watchlist) {
            if (!CheckoutApp.loggedIn()) {
                if (Video.isLockVideoDetailScreenProperty()) {
                    ShowDialogMessage.showConfirmPremium();
                } else {
                    LVATabUtilities.showPurchaseOption(
                            LVATabUtilities.vidAppVideos.get(item.getItemId())
                    );
                }
                return;
            }
            if (isAddedWatchList) {
                uncheckWatchList();
                // Same flow as favorites: the button flips first, and onFailure or an error
                // status flips it back.
                repository.deleteWatchList(new Callback() {
                    @Override
                    public void onResponse(Call call, retrofit2.Response response) {
                        Log.e("Handler", "onResponse: " + response);
                        if (response.isSuccessful()) {
                            SendBroadcast.refreshWatchList();
                        } else {
                            checkWatchList();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        checkWatchList();
                        Log.e("Handler", "onErrorResponse: " + t);
                    }
                });
            } else {
                checkWatchList();
                // Unlike the delete above, the add passes the handler's item explicitly; a failure
                // turns the button back to its add look.
                repository.putWatchList(item, new Response.Listener<WatchlistResponse>() {
                    @Override
                    public void onResponse(WatchlistResponse response) {
                        Log.e("Handler", "onResponse: " + response);
                        SendBroadcast.refreshWatchList();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uncheckWatchList();
                        Log.e("Handler", "onErrorResponse: " + error);
                    }
                });
            }
        }
    }
}
