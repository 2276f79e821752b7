package com.brideno.refactor.navigator;

import android.view.View;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Counts the full screens shown over the main tabs; the tab bar is hidden while any is shown.
 */
public class FixScreenNavigator {

    private static final FixScreenNavigator instance = new FixScreenNavigator();
    private int count;

    public static FixScreenNavigator getInstance() {
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void attach() {
        count++;
        updateTabBar();
    }

    public void detach() {
        count = Math.max(0, count - 1);
        updateTabBar();
    }

    private void updateTabBar() {
        View tabBar = LVATabUtilities.mainActivity == null ? null : LVATabUtilities.mainActivity.findViewById(R.id.main_tab_layout);
        if (tabBar != null) {
            tabBar.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
