/*
 * Shows the customer's watchlist with the favourites list logic it inherits, swapping the
 * repository request, the refresh broadcast and the empty-screen texts. Its adapter's delete
 * action asks the API to remove the entry, and only a response makes the row disappear and the
 * watchlist refresh broadcast go out.
 */
package com.brideno.browse;

import android.util.Log;
import android.view.LayoutInflater;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The customer's watchlist; the trash icon removes an entry through the API.
 */
public class WatchlistFragment extends FavouritesFragment {

    public static WatchlistFragment newInstance() {
        return new WatchlistFragment();
    }

    @Override
    protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater layoutInflater, Tab tab) {
        // An anonymous adapter so deleting a row goes through the watchlist API.
        return new BaseDownloadedVideoAdapter(layoutInflater, tab, 1, false) {
            @Override
            protected void deleteResource(TabItem tabItem, int position) {
                // The repository instance is obtained for the row's item, and the deletion is
                // asked of it.
                BrowseRepository.getInstance(tabItem.getItem()).deleteWatchList(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // Runs only when a response arrives; it removes the row at the position
                        // given when delete was asked for.
                        dataSource.remove(position);
                        notifyDataSetChanged();
                        // This fragment listens for the same broadcast, so it reloads its list
                        // from the API as well.
                        SendBroadcast.refreshWatchList();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // A failed request is only logged; the row stays in the list.
                        Log.e("Watchlist", "onFailure: " + t);
                    }
                });
            }
        };
    }

    @Override
    protected void load() {
        // The watchlist request answers into the same showItems as favourites, with the same
        // sorting and filtering.
        BrowseRepository.getInstance().getWatchList(response -> showItems(response.responses), error -> showItems(null));
    }

    @Override
    protected String getActionDownloadKey() {
        return SendBroadcast.ACTION_REFRESH_WATCHLIST;
    }

    @Override
    protected String getTitleTextNoVideo() {
        return GetPropertiesApp.getWatchlistLabel();
    }

    @Override
    protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(R.string.add_video_to_watchlist_by_tap_the_icon));
    }

    @Override
    protected int getDrawable() {
        return R.drawable.ic_details_watchlist;
    }
}
