/*
 * Hosts the "Search" React component as a full-screen screen, inside a tab layout, or wrapped by
 * the nested-scroll subclass. The isfixscreen argument decides whether the fragment registers with
 * FixScreenNavigator between attach and detach, and whether its toolbar shows a back arrow instead
 * of a menu button. getInitialProperties passes the filter template and a ShowFilter flag read
 * from the tab's properties.
 */
package com.brideno.react;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FixScreenNavigator;
import com.brideno.refactor.toolbar.SetUpToolbar;

public class FilterTab extends ReactFragment
        implements View.OnClickListener {

    public static final String FILTER_TEMPLATE = "FilterTemplate";
    /**
     * Argument key; when absent, getBoolean returns false and the fragment is treated as not
     * full-screen.
     */
    private static final String IS_FIX_SCREEN = "isfixscreen";

    public static FilterTab newInstanceFullScreen(String filterTemplate, String tabId) {
        return newInstance(filterTemplate, tabId, true);
    }

    public static FilterTab newInstanceInTabLayout(String filterTemplate, String tabId) {
        return newInstance(filterTemplate, tabId, false);
    }

    private static FilterTab newInstance(String filterTemplate, String tabId, boolean isFixScreen) {
        Bundle bundle = new Bundle();
        FilterTab filterTab = new FilterTab();
        bundle.putString(FILTER_TEMPLATE, filterTemplate);
        bundle.putString("tabId", tabId);
        bundle.putBoolean(IS_FIX_SCREEN, isFixScreen);
        filterTab.setArguments(bundle);
        return filterTab;
    }

    /**
     * No isfixscreen argument is stored, so instances made here report false from
     * isFixScreenFragment.
     */
    public static FilterFragmentInsideNestedScrollView newInstanceInsideNestedScrollView(String filterTemplate, String tabId) {
        Bundle bundle = new Bundle();
        bundle.putString(FILTER_TEMPLATE, filterTemplate);
        bundle.putString("tabId", tabId);
        FilterFragmentInsideNestedScrollView filterTab = new FilterFragmentInsideNestedScrollView();
        filterTab.setArguments(bundle);
        return filterTab;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_filter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // attach and detach test the same argument, which does not change, so each registration
        // made here is matched by one removal in onDetach.
        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().attach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().detach();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProps = getStandardProperties();
        if (getArguments() != null) {
            String tabId = getArguments().getString("tabId");
            // Assumes vidAppTabs is non-null here; an unknown tab id yields null and skips the
            // filter check.
            Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
            if (tab != null && tab.getProperties() != null && !tab.getProperties().isEmpty()) {
                String navbarfilter = tab.getProperties().get("NavBarFilterView");
                // Since && binds tighter than ||, ShowFilter is set when NavBarFilterView is "1",
                // or when the template id is "18" whatever that property holds; the check only
                // runs for tabs with non-empty properties.
                if (!TextUtils.isEmpty(navbarfilter) && navbarfilter.equals("1") || tab.getTemplateId().equals("18")) {
                    initialProps.putBoolean("ShowFilter", true);
                }
            }
            // The filter template is passed even when no matching tab was found.
            initialProps.putString(FILTER_TEMPLATE, getArguments().getString(FILTER_TEMPLATE));
        }

        return initialProps;
    }

    @Override
    public String getMainComponentName() {
        return "Search";
    }

    @Override
    public boolean isFixScreenFragment() {
        return getArguments() != null && getArguments().getBoolean(IS_FIX_SCREEN);
    }

    /**
     * Receives the toolbar itself; findViewById on a view returns that view when its own id
     * matches, so the first lookup finds the toolbar.
     */
    private void setupToolbar(View view) {
        view.findViewById(R.id.toolbar).setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        TextView titleText = view.findViewById(R.id.title_text);

        String title = LVATabUtilities.getLocalizedString(getString(R.string.search));
        String tabID = getTabId();
        Tab tab = LVATabUtilities.vidAppTabs.get(tabID);
        // Four cases: full-screen gets a back arrow and the localized search title; a tab with a
        // nav-bar title shows only that text; a tab without one gets the menu button and the tab
        // title; an unknown tab falls back to back arrow and search title.
        if (isFixScreenFragment()) {
            setupBackAction(view);
            SetUpToolbar.setupTitleToolbar(titleText, title);
        } else if (tab != null) {
            String navBarTitle = tab.getNavBarTitleText();
            if (!TextUtils.isEmpty(navBarTitle)) {
                SetUpToolbar.setupNavBarText(titleText, navBarTitle);
            } else {
                setupMenuAction(view);
                SetUpToolbar.setupTitleToolbar(titleText, tab.getTitle());

            }
        } else {
            setupBackAction(view);
            SetUpToolbar.setupTitleToolbar(titleText, title);
        }

    }

    private void setupMenuAction(View view) {
        ImageView menu = view.findViewById(R.id.menu_button);
        menu.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        menu.setOnClickListener(this);
        menu.setVisibility(View.VISIBLE);
    }

    private void setupBackAction(View view) {
        ImageView expand = view.findViewById(R.id.im_expand);
        expand.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        expand.setOnClickListener(this);
        expand.setVisibility(View.VISIBLE);
    }


    /**
     * The menu button opens the main activity's drawer; the expand arrow triggers the activity's
     * Back handling, each only if its target exists.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_button) {
            if (LVATabUtilities.mainActivity != null) {
                LVATabUtilities.mainActivity.openDrawerLayout();
            }
        } else if (id == R.id.im_expand) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

    }
}
