/*
 * List adapter for favourites. Deleting a row asks BrowseRepository to delete the favourite, and
 * only once a response arrives is the row removed, the list redrawn and a favourite refresh
 * broadcast sent. The more action opens a favourite bottom sheet for the item's child id, and the
 * trash icon is hidden.
 */
package com.brideno.refactor.adapter;

import android.util.Log;
import android.view.LayoutInflater;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.refactor.customView.BaseActionMoreBottomSheet;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesAdapter extends BaseDownloadedVideoAdapter {

    public FavoritesAdapter(LayoutInflater inflater, Tab tab, int tempNbr) {
        // Passes true here, where the download adapters pass false.
        super(inflater, tab, tempNbr,true);
    }

    @Override
    protected void deleteResource(TabItem tabItem, int position) {
        // Removal waits for the network reply. onFailure only logs, so the row stays in the list
        // when the request fails.
        BrowseRepository.getInstance(tabItem.getItem()).deleteFavourites(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                updateAdapter(position);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("Favourites", "onFailure: " + t);
            }
        });
    }

    @Override
    protected void moreResource(TabItem tabItem, int position) {
        BaseActionMoreBottomSheet fragment = BaseActionMoreBottomSheet.instanceFavoriteBottomSheet(tabItem.getChildId());
        fragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), fragment.getTag());
    }

    private void updateAdapter(int position) {
        dataSource.remove(position);
        notifyDataSetChanged();
        SendBroadcast.refreshFavourite();
    }

    @Override
    public String getTemplateName() {
        return "";
    }

    @Override
    protected boolean isHideTrashIcon() {
        return true;
    }
}
