/*
 * Classic side menu. After the base constructor prepares the drawer, it adds the library entries
 * (favourites, watchlist, video and audio downloads), then the account group with the subscription
 * entry hidden, then FAQ and support. updateSubscriptionView later shows the subscription entry
 * only for a logged-in user, and both font styles are 4.
 */
package com.brideno.refactor.leftmenu;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brideno.core.R;
import com.brideno.helper.CheckoutApp;

public class LeftMenuHandlerImpl extends BaseLeftMenuHandler {
    protected LeftMenuHandlerImpl(DrawerLayout drawerLayout, View.OnClickListener onClickListener) {
        super(drawerLayout, onClickListener);
        setupGroupMyLibrary(onClickListener);
        setupGroupAccount(onClickListener);
        setupGroupInfo(onClickListener);
    }

    private void setupGroupInfo(View.OnClickListener onClickListener) {
        setupFaqsView(onClickListener);
        setupSupportView(onClickListener);
    }

    private void setupGroupMyLibrary(View.OnClickListener onClickListener) {
        setupFavoriteView(onClickListener);
        setupWatchlistView(onClickListener);
        setupVideoDownloadView(onClickListener);
        setupAudioDownloadView(onClickListener);
    }


    /**
     * Does nothing if setupSubscriptionView found no view; otherwise visibility follows login
     * state.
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
        return R.layout.layout_left_menu;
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
