/*
 * Fetches the customer's favourites from the repository and turns each entry that resolves to a
 * catalogue item into a TabItem for the list. Entries are sorted by BrowseResponse's own ordering
 * first, and a failed request is handled like an empty one, showing the empty-state screen.
 * WatchlistFragment reuses showItems and overrides only the request and texts.
 */
package com.brideno.browse;

import android.view.LayoutInflater;
import android.view.View;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.WatchlistAndFavoriteHelper;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.brideno.refactor.adapter.FavoritesAdapter;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The customer's favourites from the API, newest first; the favourites refresh broadcast
 * reloads it.
 */
public class FavouritesFragment extends BaseDownloadsFragment {

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater layoutInflater, Tab tab) {
        // The adapter the base class shows the items in.
        return new FavoritesAdapter(layoutInflater, tab, 1);
    }

    @Override
    protected void setupDataSource() {
        // The base set-up runs first so the list and progress bar exist before the request
        // answers.
        super.setupDataSource();
        load();
    }

    protected void load() {
        // A failed request passes null, which shows the empty screen instead of an error.
        BrowseRepository.getInstance().getFavourites(response -> showItems(response.responses), error -> showItems(null));
    }

    /**
     * Entries whose item is not in the catalogue are left out.
     */
    protected void showItems(List<BrowseResponse> responses) {
        hideProgressBar();
        List<TabItem> items = new ArrayList<>();
        if (responses != null) {
            // Sorts a copy, so the response's own list keeps its order.
            List<BrowseResponse> sorted = new ArrayList<>(responses);
            Collections.sort(sorted);
            for (BrowseResponse response : sorted) {
                // Entries whose item is not in the catalogue come back null and are skipped, so a
                // page of only such entries shows the empty screen.
                IItem item = WatchlistAndFavoriteHelper.getItemWithItemIdIsHighPriority(response);
                if (item != null) {
                    TabItem tabItem = new TabItem();
                    tabItem.setChildId(item.getItemId());
                    // The adapter tells collections from videos by this type.
                    tabItem.setType(item.isCollection() ? "collection" : "video");
                    items.add(tabItem);
                }
            }
        }
        // The request may answer after the view was destroyed; the list is then built but not
        // shown.
        if (!isAdded() || getView() == null)
            return;
        if (items.isEmpty()) {
            showNoVideo(getView());
        } else {
            recyclerVideo.setVisibility(View.VISIBLE);
            adapter.setDataSource(items);
        }
    }

    @Override
    protected String getActionDownloadKey() {
        return SendBroadcast.ACTION_REFRESH_FAVOURITE;
    }

    @Override
    protected String getTitleTextNoVideo() {
        return GetPropertiesApp.getFavoritesLabel();
    }

    @Override
    protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(R.string.add_video_to_favourites_by_tap_the_icon));
    }

    @Override
    protected int getDrawable() {
        return R.drawable.ic_new_heart_favorites_outline;
    }
}
