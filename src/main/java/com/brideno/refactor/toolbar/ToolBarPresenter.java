/*
 * Fills in a toolbar view for one Tab and handles clicks on its buttons. setupToolbarView colors
 * the toolbar and status bar, picks a title from the tab or the app properties, then shows each
 * optional button that the tab's flags ask for. Every button it shows registers this presenter as
 * its click listener, and onClick opens the matching screen or navigates back. The presenter holds
 * the view and the tab until dispose() clears them, which BaseToolbarFragment calls from
 * onDestroyView.
 */
package com.brideno.refactor.toolbar;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.react.FilterTab;
import com.brideno.react.NotificationFragment;
import com.brideno.react.SearchReactFragment;
import com.brideno.refactor.customView.CollectionBottomSheet;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class ToolBarPresenter implements View.OnClickListener {
    private View toolbar;
    private Tab tab;

    /**
     * A null toolbar leaves both fields null, so setupToolbarView later returns at once; the tab
     * is kept only together with a toolbar.
     */
    public ToolBarPresenter(View toolbar, Tab tab) {
        if (toolbar != null) {
            this.toolbar = toolbar;
            this.toolbar.setVisibility(View.VISIBLE);
            this.tab = tab;
        }
    }

    /**
     * For a main tab the title comes from the first non-empty of these: the tab's nav bar title,
     * the NavBarTitleImage app property shown as an image, the NavBarTitleText app property, then
     * the tab name. For example, an empty tab title with NavBarTitleImage set to "logo.png" shows
     * the logo image. Other tabs get their name centered and a back button.
     */
    public void setupToolbarView() {
        if (toolbar == null || tab == null) return;
        setupToolbar();
        if (tab.isMainTab()) {
            String navBarTitle = tab.getNavBarTitleText();
            if (!TextUtils.isEmpty(navBarTitle)) {
                setupNavBarText(navBarTitle);
            } else {
                String navBarImage = LVATabUtilities.appProperties.get("NavBarTitleImage");
                if (!TextUtils.isEmpty(navBarImage)) {
                    setupTitleImage(navBarImage);
                } else {
                    String title = LVATabUtilities.appProperties.get("NavBarTitleText");
                    if (!TextUtils.isEmpty(title)) {
                        setupTitleToolbar(title);
                    } else {
                        setupTitleToolbar(tab.getName());
                    }
                }
                // Reached only when the tab's own nav bar title is empty, so a main tab with its
                // own title gets no hamburger button.
                setupHamburgerButton();
            }

        } else {
            setupTitleToolbar(tab.getName());
            setupBackButton();
        }

        // Search and the more button need the tab to have children as well as their own flag;
        // filter and notification depend on their flag alone.
        if (tab.hasChildren() && tab.displaySearch()) {
            setupSearch();
        }

        if (tab.displayFilter()) {
            setUpFilterButton();
        }

        if (tab.hasChildren() && tab.shouldShowMoreOptions()) {
            setupMoreButton();
        }

        if (tab.displayNotification()) {
            setupNotification();
        }
    }

    /**
     * Both title setters write into the same title_text view, so whichever runs last decides its
     * text and alignment.
     */
    public void setupNavBarText(String navBarTitle) {
        TextView titleText = toolbar.findViewById(R.id.title_text);
        if (titleText == null) return;
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setText(navBarTitle);
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FontHandler.setupFont(titleText, 1);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setupTitleToolbar(String title) {
        TextView titleText = toolbar.findViewById(R.id.title_text);
        if (titleText == null) return;
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setText(title);
        titleText.setGravity(Gravity.CENTER);
        FontHandler.setupFont(titleText, 4);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar and the main activity's status bar get the same nav-bar background color.
     */
    public void setupToolbar() {
        int color = GetPropertiesApp.getBackgroundNavBar();
        LVATabUtilities.setStatusBarColor(LVATabUtilities.mainActivity, color);
        toolbar.setBackgroundColor(color);
        toolbar.requestLayout();
    }

    /**
     * Each button setup follows one pattern: look up the view by id, skip it if this layout lacks
     * it, tint it with the nav-bar highlight color, and route its clicks to onClick here.
     */
    public void setupHamburgerButton() {
        ImageButton imMenuButton = toolbar.findViewById(R.id.menu_button);
        if (imMenuButton == null) return;
        imMenuButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imMenuButton.setOnClickListener(this);
        imMenuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Searches the Toolbar passed in rather than the stored view.
     */
    private void setupListModeCalendar(Toolbar toolbar) {
        ImageButton scheduleListButton = toolbar.findViewById(R.id.schedule_list);
        if (scheduleListButton == null) return;
        scheduleListButton.setVisibility(View.VISIBLE);
        scheduleListButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        scheduleListButton.setOnClickListener(this);
    }

    public void setupBackButton() {
        ImageButton imBackButton = toolbar.findViewById(R.id.back_button);
        if (imBackButton == null) return;
        imBackButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imBackButton.setOnClickListener(this);
        imBackButton.setVisibility(View.VISIBLE);
    }

    public void setupMoreButton() {
        ImageView imMore = toolbar.findViewById(R.id.menu);
        if (imMore == null) return;
        imMore.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imMore.setOnClickListener(this);
        imMore.setVisibility(View.VISIBLE);
    }

    public void setupSearch() {
        ImageButton searchButton = toolbar.findViewById(R.id.search_button);
        if (searchButton == null) return;
        searchButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * When the data source matches the name checked below, Glide loads the image from the
     * NavBarTitleImage app property, not from the argument, and fits it centered. Otherwise the
     * argument names a bundled drawable: "logo.png" splits on dots to "logo", and Glide loads the
     * drawable with that name from the app's package.
     */
    public void setupTitleImage(String navBarTitleImage) {
        ImageView imNavBarTitle = toolbar.findViewById(R.id.title_image);
        if (imNavBarTitle == null) return;


        if (!TextUtils.isEmpty(navBarTitleImage)) {
            imNavBarTitle.setVisibility(View.VISIBLE);
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage"))
                        .fitCenter()
                        .into(imNavBarTitle);
            } else {
                // Bundled drawable named after the image file without its extension
                String[] splitTitle = navBarTitleImage.split("\\.");
                Glide.with(LVATabUtilities.context).load(
                        LVATabUtilities.mainActivity.
                                getResources().
                                getIdentifier(
                                        splitTitle[0],
                                        "drawable",
                                        LVATabUtilities.context.
                                                getPackageName()
                                )).into(imNavBarTitle);
            }
        } else {
            imNavBarTitle.setVisibility(View.GONE);
        }
    }

    private void setUpFilterButton() {
        ImageView imFilter = toolbar.findViewById(R.id.filter_button);
        if (imFilter == null) return;
        imFilter.setVisibility(View.VISIBLE);
        imFilter.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imFilter.setOnClickListener(this);
    }

    private void setupNotification() {
        ImageView imNotification = toolbar.findViewById(R.id.notifi);
        if (imNotification == null) return;
        imNotification.setVisibility(View.VISIBLE);
        imNotification.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imNotification.setOnClickListener(this);
    }

    private void setupExpandIcon(Toolbar toolbar) {
        ImageButton imExpand = toolbar.findViewById(R.id.im_expand);
        if (imExpand != null) {
            imExpand.setColorFilter(GetPropertiesApp.getNavBarHighlight());
            imExpand.setOnClickListener(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. The menu button hides the keyboard and opens the
     * drawer, search and notification open full-screen fragments, the more icon shows the
     * collection bottom sheet for this tab, and back and expand both go back through the main
     * activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_button:
                LVATabUtilities.hideKeyboard();
                LVATabUtilities.mainActivity.openDrawerLayout();
                break;
            default:
                break;

            case R.id.search_button:
                FullScreenNavigator.open(SearchReactFragment.newInstance(), "Search");

                break;
            case R.id.notifi:
                FullScreenNavigator.open(new NotificationFragment(), "Notification");

                break;
            case R.id.menu:
                // After dispose() the tab is null, and a click on the more icon does nothing.
                if (this.tab == null) return;

                CollectionBottomSheet.instanceCollectionSheet(tab.getTabId()).show(LVATabUtilities.mainActivity.getSupportFragmentManager(), "CollectionBottomSheet");

                break;
            case R.id.filter_button:
                // The filter screen gets the tab's FilterViewTemplate property and tab id, or two
                // empty strings once the tab has been cleared.
                if (this.tab != null) {
                    FullScreenNavigator.open(FilterTab.newInstanceFullScreen(this.tab.getProperties().get("FilterViewTemplate"), this.tab.getTabId()), "FilterScreen");
                } else
                    FullScreenNavigator.open(FilterTab.newInstanceFullScreen("", ""), "FilterScreen");
                break;
            case R.id.back_button:
                LVATabUtilities.mainActivity.onBackPressed();
                break;
            case R.id.im_expand:
                LVATabUtilities.mainActivity.onBackPressed();
                break;
        }
    }

    /**
     * Only setupToolbarView checks for a null toolbar; the other setup methods use it directly, so
     * none of them may be called after this.
     */
    public void dispose() {
        toolbar = null;
        tab = null;
    }
}
