/*
 * Shows a bottom sheet of text actions for one video or collection, whose id travels in the
 * fragment arguments. Factory methods create the sheet through withItem, which stores the id.
 * onCreateView builds a vertical list and calls setupActions, which subclasses override to choose
 * their own rows. Each row is added by addAction and, when tapped, looks the item up again by id
 * in the shared video and tab maps. The base rows are "open" and "remove from favourites", which
 * broadcasts a favourites refresh on a response.
 */
package com.brideno.refactor.customView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "more" sheet of one video or collection: a list of actions, each closing the sheet.
 */
public class BaseActionMoreBottomSheet extends BottomSheetDialogFragment {

    /**
     * Argument key for the item id; withItem writes it and getItemId reads it.
     */
    protected static final String ITEM_ID = "itemId";
    /**
     * Set in onCreateView before setupActions runs; addAction depends on it.
     */
    private LinearLayout actionList;

    /**
     * A favourites row: open it, or remove it from the favourites.
     */
    public static BaseActionMoreBottomSheet instanceFavoriteBottomSheet(String childId) {
        return withItem(new BaseActionMoreBottomSheet(), childId);
    }

    /**
     * The id is kept in the arguments rather than in a field, so it survives when the fragment is
     * recreated.
     */
    protected static <T extends BaseActionMoreBottomSheet> T withItem(T sheet, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, itemId);
        sheet.setArguments(bundle);
        return sheet;
    }

    protected String getItemId() {
        // requireArguments throws if the sheet was made without withItem.
        return requireArguments().getString(ITEM_ID);
    }

    /**
     * The video with this id, else the collection, else null.
     */
    protected IItem getItem() {
        // Videos are checked first, so an id present in both maps resolves to the video.
        Video video = LVATabUtilities.vidAppVideos.get(getItemId());
        return video != null ? video : LVATabUtilities.vidAppTabs.get(getItemId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        actionList = new LinearLayout(inflater.getContext());
        actionList.setOrientation(LinearLayout.VERTICAL);
        setupActions();
        return actionList;
    }

    protected void setupActions() {
        addOpenAction();
        // onResponse runs for any HTTP response, including error codes, so any response triggers
        // the refresh; a network failure does nothing.
        addAction(R.string.remove_from_favourites, () -> BrowseRepository.getInstance(getItem()).deleteFavourites(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                SendBroadcast.refreshFavourite();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        }));
    }

    protected void addOpenAction() {
        addAction(R.string.open, () -> {
            // Same lookup order as getItem: a video opens its details screen; otherwise the
            // collection opens by id, with a null name when the tab is not in the map.
            Video video = LVATabUtilities.vidAppVideos.get(getItemId());
            if (video != null) {
                Utilities.showDetailsScreen(video, null);
            } else {
                Tab tab = LVATabUtilities.vidAppTabs.get(getItemId());
                Utilities.openCollectionDetials(getItemId(), tab == null ? null : tab.getName());
            }
        });
    }

    protected void addAction(int label, Runnable action) {
        TextView actionView = new TextView(actionList.getContext());
        // 16dp converted to pixels, applied to all four sides.
        int padding = LVATabUtilities.dpToPx(16.0F);
        actionView.setPadding(padding, padding, padding, padding);
        // label is a string resource id, and its text goes through getLocalizedString before
        // display.
        actionView.setText(LVATabUtilities.getLocalizedString(getString(label)));
        actionView.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so a tap closes it even if the action
            // throws.
            dismiss();
            action.run();
        });
        actionList.addView(actionView);
    }
}
