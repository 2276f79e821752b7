/*
 * Turns a tab into the fragment for its template id and places that fragment in the main
 * activity's main_container, replacing the screen that was there. newFragment picks the screen and
 * show commits the swap. getCurrentFragment reads back whatever the container holds, so other code
 * can find the visible screen. All three go through the static LVATabUtilities.mainActivity; show
 * needs it to be set first.
 */
package com.brideno.refactor.navigator;

import androidx.fragment.app.Fragment;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CircuitFragment;
import com.brideno.react.FilterTab;
import com.brideno.react.MyLibraryFullScreen;
import com.brideno.refactor.adapter.TabScreenFragment;

/**
 * Shows the main tabs' screens: one screen per main tab, chosen by the tab's template.
 */
public class TabLayoutNavigator {

    /**
     * Template ids are compared with getTemplateId() by string equality in newFragment; any other
     * id falls back to TabScreenFragment.
     */
    public static final String TEMPLATE_MY_LIBRARY = "33";
    public static final String TEMPLATE_CIRCUIT = "25";
    public static final String TEMPLATE_CALENDAR = "23";
    public static final String TEMPLATE_FILTER = "18";

    public static Fragment newFragment(Tab tab) {
        // getTemplateId() must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (tab.getTemplateId()) {
            case TEMPLATE_MY_LIBRARY:
                return MyLibraryFullScreen.newInstance(tab.getTabId());
            case TEMPLATE_CIRCUIT:
                return CircuitFragment.newInstance(tab.getTabId());
            case TEMPLATE_CALENDAR:
                return CalendarFragment.newInstance(tab.getTabId());
            case TEMPLATE_FILTER:
                // A tab with no properties map passes an empty filter template; otherwise the
                // FilterViewTemplate value is cast to String.
                String filterTemplate = tab.getProperties() == null ? "" : (String) tab.getProperties().get("FilterViewTemplate");
                return FilterTab.newInstanceInTabLayout(filterTemplate, tab.getTabId());
            default:
                return TabScreenFragment.newInstance(tab.getTabId());
        }
    }

    /**
     * commitAllowingStateLoss lets the replacement go through even after the activity has saved
     * its state, where commit would throw; the swap can then be lost on restore.
     */
    public static void show(Tab tab) {
        LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, newFragment(tab))
                .commitAllowingStateLoss();
    }

    /**
     * The current main-tab screen, or null before any tab is shown.
     */
    public static Fragment getCurrentFragment() {
        if (LVATabUtilities.mainActivity == null) {
            return null;
        }
        return LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
