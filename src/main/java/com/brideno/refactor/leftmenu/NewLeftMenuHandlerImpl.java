/*
 * Side menu variant with one library entry in place of separate favourites, watchlist and download
 * entries. Its constructor body runs after the base setup, so setting colorIcon to the highlight
 * colour replaces the value the base assigned. Unlike the account group, it shows the subscription
 * entry at setup without hiding it. The entry therefore stays visible until updateSubscriptionView
 * runs.
 */
package com.brideno.refactor.leftmenu;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brideno.core.R;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

public class NewLeftMenuHandlerImpl extends BaseLeftMenuHandler {
    protected NewLeftMenuHandlerImpl(DrawerLayout drawerLayout, View.OnClickListener onClickListener) {
        super(drawerLayout, onClickListener);
        colorIcon = highlightColour;
        setupMyLibraryView(onClickListener);
        setupProfileView(onClickListener);
        setupSubscriptionView(onClickListener);
        setupSupportView(onClickListener);
        setupFaqsView(onClickListener);

    }

    /**
     * Uses the group font rather than the sub-item font; the label comes from app properties and
     * the view is not stored.
     */
    private TextView setupMyLibraryView(View.OnClickListener onClickListener) {
        TextView libraryView = findViewById(R.id.library);
        if (libraryView == null) {
            return null;
        }
        libraryView.setText(GetPropertiesApp.getNameMyLibrary());
        libraryView.setTextColor(subtitleColour);
        FontHandler.setupFont(libraryView, getStyleFontTitleGroup());
        libraryView.setVisibility(View.VISIBLE);
        libraryView.setOnClickListener(onClickListener);
        return libraryView;
    }


    /**
     * Hides the entry when logged out; does nothing if the layout had no subscription view.
     */
    @Override
    public void updateSubscriptionView() {

        if (btnSubscription == null) {
            return;
        }
        if (CheckoutApp.loggedIn()) {
            btnSubscription.setVisibility(View.VISIBLE);
        } else {
            btnSubscription.setVisibility(View.GONE);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_new_left_menu;
    }

    @Override
    int getStyleFontTitleGroup() {
        return 4;
    }

    @Override
    int getStyleFontTitleSubItem() {
        return 4;
    }
}
