/*
 * Menu variant chosen for one data source. It sets up the account group with the subscription
 * entry hidden, then FAQ, support, and an about entry that no other handler sets up.
 * updateSubscriptionView shows the subscription entry only when the user is logged in.
 */
package com.brideno.refactor.leftmenu;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brideno.core.R;
import com.brideno.helper.CheckoutApp;

public class PivotshareLeftMenuHandler extends BaseLeftMenuHandler {
    protected PivotshareLeftMenuHandler(DrawerLayout drawerLayout, View.OnClickListener onClickListener) {
        super(drawerLayout, onClickListener);
        setupGroupAccount(onClickListener);
        setupFaqsView(onClickListener);
        setupSupportView(onClickListener);
        setupAboutView(onClickListener);
    }

    /**
     * Does nothing when the layout has no subscription view.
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
        return R.layout.layout_pivotshare_left_menu;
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
