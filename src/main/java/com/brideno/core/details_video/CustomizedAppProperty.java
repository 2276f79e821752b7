/*
 * Each public method pairs a drawable or string resource with a state and goes through setIcon or
 * setLabel, so every button state is tinted and labelled the same way. Tints come from
 * GetPropertiesApp colours. Label text is read from resources and then passed through
 * LVATabUtilities.getLocalizedString.
 */
package com.brideno.core.details_video;

import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

/**
 * Icons and labels of the details screen's watchlist, favourites and playlist buttons: the added
 * state is drawn in the highlight colour, the other in the normal text colour.
 */
public class CustomizedAppProperty {

    public static void setLabelAddToPlayList(TextView tx) {
        setLabel(tx, R.string.details_add_to_playlist);
    }

    public static void setIconAddPlayList(ImageView icon) {
        // The playlist button reuses the watchlist drawable in the normal colour.
        setIcon(icon, R.drawable.ic_details_watchlist, false);
    }

    public static void setIconRemoveWatchlist(ImageView icon) {
        // Adding and removing a watchlist item use the same drawable, so only the tint shows the
        // difference.
        setIcon(icon, R.drawable.ic_details_watchlist, true);
    }

    public static void setLabelRemoveWatchlist(TextView tx) {
        setLabel(tx, R.string.details_remove_from_watchlist);
    }

    public static void setIconAddWatchlist(ImageView icon) {
        setIcon(icon, R.drawable.ic_details_watchlist, false);
    }

    public static void setLabelAddWatchlist(TextView tx) {
        setLabel(tx, R.string.details_add_to_watchlist);
    }

    public static void setIconRemoveFavourite(ImageView icon) {
        setIcon(icon, R.drawable.ic_new_heart_favorites_filled, true);
    }

    public static void setLabelRemoveFavorite(TextView tx) {
        setLabel(tx, R.string.details_remove_from_favourites);
    }

    public static void setIconAddFavourite(ImageView icon) {
        setIcon(icon, R.drawable.ic_new_heart_favorites_outline, false);
    }

    public static void setLabelAddFavorite(TextView tx) {
        setLabel(tx, R.string.details_add_to_favourites);
    }

    /**
     * The icon argument is not read, so every icon gets the normal text colour.
     */
    public static int getColorFilterForDefault(ImageView icon) {
        return GetPropertiesApp.getTextNormal();
    }

    private static void setIcon(ImageView icon, int drawable, boolean added) {
        icon.setImageResource(drawable);
        // setColorFilter(int) tints the whole drawable with the chosen colour, drawn over it in
        // SRC_ATOP mode.
        icon.setColorFilter(added ? GetPropertiesApp.getHighlightHEX() : getColorFilterForDefault(icon));
    }

    private static void setLabel(TextView tx, int text) {
        // The resource string is read through the view's context first and only then localized.
        tx.setText(LVATabUtilities.getLocalizedString(tx.getContext().getString(text)));
    }
}
