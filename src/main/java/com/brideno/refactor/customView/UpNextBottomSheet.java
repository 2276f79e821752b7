package com.brideno.refactor.customView;

import com.brideno.core.IItem;
import com.brideno.core.R;
import com.brideno.watchlistAndFavorites.BrowseRepository;

/**
 * The long-press sheet of a video or collection in a tab: open it, or add it to the watchlist or
 * the favourites.
 */
public class UpNextBottomSheet extends BaseActionMoreBottomSheet {

    public static UpNextBottomSheet instanceUpNextSheet(String itemId) {
        return withItem(new UpNextBottomSheet(), itemId);
    }

    @Override
    protected void setupActions() {
        addOpenAction();
        addAction(R.string.add_to_watchlist, () -> {
            IItem item = getItem();
            BrowseRepository.getInstance(item).putWatchList(item, null, null);
        });
        addAction(R.string.add_to_favourites, () -> {
            IItem item = getItem();
            BrowseRepository.getInstance(item).putFavourites(item, null, null);
        });
    }
}
