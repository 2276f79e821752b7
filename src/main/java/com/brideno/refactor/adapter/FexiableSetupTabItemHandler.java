/*
 * Routes taps on tab items to a detail screen, a purchase screen, a login screen or a collection
 * page, and shows or hides each item's lock icon. Items of type "tab" or "collection" are checked
 * against the global tab map with isLockedUntilSignInTab. All other items are treated as videos
 * and checked with isPurchased. Video navigation and the purchase and login prompts pass through
 * isClickableValid. It keeps one timestamp shared by all these paths, so an accepted click needs
 * 2000 ms since the previous accepted one.
 */
package com.brideno.refactor.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.Feature;
import com.brideno.core.IItemPurchase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;

/**
 * Handles clicks on tab items and sets up their lock icons.
 */
public abstract class FexiableSetupTabItemHandler extends AutoUpdateErrorNullVideoTab {

    /**
     * Minimum gap, in milliseconds, between two accepted clicks.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;
    /**
     * Starts at construction time, so clicks in the first 2000 ms after the handler is created are
     * rejected too.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Shows or hides the lock icon for a video or a tab/collection item.
     */
    public void setupLockIcon(TabItem tabItem, View symbolLock) {
        Log.e("BRIDENO", "setUpTabItem");
        // matches needs the whole string to match, so only exactly "tab" or "collection", in any
        // case, take the tab path. For example "Collection" does and "tabs" does not.
        if (!tabItem.getType().toLowerCase().matches("tab|collection")) {
            setupLockIconVideo(tabItem, symbolLock);
        } else {
            setupLockIconTab(tabItem, symbolLock);
        }
    }

    /**
     * Handle logic for lock icon in the tabItem
     */
    private void setupLockIconVideo(final TabItem tabItem, View symbolLock) {
        Log.e("BRIDENO", "addListenter");
        Video vidAppVideo = tabItem.getVideo();
        if (vidAppVideo != null && !vidAppVideo.isPurchased()) {
            if (symbolLock != null) {
                symbolLock.setVisibility(View.VISIBLE);
            }
        } else {
            if (symbolLock != null) {
                symbolLock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * handle logic to setup lock icon for TabItem
     */
    private void setupLockIconTab(TabItem tabItem, View symbolLock) {
        Tab tabItemClickTemp = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
        // The lock shows only when the child tab is known, has properties, is locked until sign-in
        // and the item is not purchased. Every other case hides it.
        if (tabItemClickTemp != null && tabItemClickTemp.getProperties() != null && tabItemClickTemp.isLockedUntilSignInTab()) {
            if (tabItem.isPurchased()) {
                if (symbolLock != null) {
                    symbolLock.setVisibility(View.GONE);
                }
            } else {
                if (symbolLock != null) {
                    symbolLock.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (symbolLock != null) {
                symbolLock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tab and collection items open with a null title on this path; handleClickViewAll is the one
     * that passes a title.
     */
    public void handleClickItem(TabItem tabItem, Tab tab) {
        if (tabItem == null) {
            Log.e("BRIDENO", "setUpTabItem tabItem is null");
            return;
        }
        Log.e("BRIDENO", "setUpTabItem");
        if (!tabItem.getType().toLowerCase().matches("tab|collection")) {
            handleClickItemIsVideo(tabItem, tab);
        } else {
            handleClickItemIsTab(tabItem, null);
        }
    }

    public void handleClickItemFromHorizontalView(final TabItem tabItem, Tab tab) {
        // When the enclosing tab is locked, the item must already be purchased, or
        // checkOpenCollection shows a prompt and nothing opens. A child tab can then be checked
        // again inside handleClickItem.
        if (tab != null && tab.isLockedUntilSignInTab()) {
            if (checkOpenCollection(tabItem)) {
                handleClickItem(tabItem, tab);
            }
        } else {
            handleClickItem(tabItem, tab);
        }
    }


    public void handleClickViewAll(final TabItem tabItem, String tabTitle) {
        handleClickItemIsTab(tabItem, tabTitle);
    }


    @Override
    public void onPivotShareCarouselItemClick(Feature feature, ViewGroup cardView, Tab tab) {
        // Only features of type "media" get a listener; other features leave the card's listener
        // unchanged.
        if (feature == null || cardView == null || !feature.getFeatureType().equals("media")) {
            return;
        }

        final Video videoBeingDisplayed = new Video();
        videoBeingDisplayed.setVideoId(String.valueOf(feature.getVideoId()));
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // add listener on image Feature
                // The global video map is used only to check that the id is known. The details
                // screen receives the id-only Video built above.
                Video video = LVATabUtilities.vidAppVideos.get(videoBeingDisplayed.getVideoId());
                if (video != null) {
                    Utilities.showDetailsScreen(videoBeingDisplayed, tab);
                }
            }
        });
    }

    private void handleClickItemIsVideo(TabItem tabItem, Tab tab) {
        Log.e("BRIDENO", "addListenter");
        Video vidAppVideo = tabItem.getVideo();
        if (vidAppVideo != null && !vidAppVideo.isPurchased()) {
            getGoToAnotherViewClickWithNotPurchasedHandler(tabItem, vidAppVideo);
        } else {
            getGoToAnotherViewClickWithPurchasedHandler(tabItem, vidAppVideo);
        }

    }

    private void getGoToAnotherViewClickWithPurchasedHandler(TabItem tabItem, Video vidAppVideo) {
        if (isClickableValid()) {
            Log.e("BRIDENO", "on Click collections or tab");
            Utilities.showDetailsScreen(vidAppVideo, LVATabUtilities.vidAppTabs.get(tabItem.getTabId()));
        }
    }

    private void getGoToAnotherViewClickWithNotPurchasedHandler(TabItem tabItem, Video vidAppVideo) {

        // An unpurchased video opens the purchase screen when the app property
        // LockVideoDetailsScreen is "1" or the item's tab id is "SearchScreen". Otherwise it still
        // opens the details screen.
        if (isLockedVideoScreenUtilAccessed(tabItem)) {
            if (isClickableValid()) {
                Log.e("BRIDENO", "on Click collections or tab");
                ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(vidAppVideo);
            }
        } else {
            if (isClickableValid()) {
                Log.e("BRIDENO", "on Click collections or tab");
                Utilities.showDetailsScreen(vidAppVideo, LVATabUtilities.vidAppTabs.get(tabItem.getTabId()));
            }
        }

    }

    private boolean isLockedVideoScreenUtilAccessed(TabItem tabItem) {
        return isLockVideoDetailScreenProperty() || isSearchScreen(tabItem);
    }

    private boolean isSearchScreen(TabItem tabItem) {
        return tabItem.getTabId().equals("SearchScreen");
    }

    private boolean isLockVideoDetailScreenProperty() {
        String lockVideoDetailsScreen = LVATabUtilities.getAppProperty("LockVideoDetailsScreen");
        return !TextUtils.isEmpty(lockVideoDetailsScreen) && lockVideoDetailsScreen.equals("1");
    }

    /**
     * Ignores clicks that follow the last accepted click too closely.
     */
    private boolean isClickableValid() {
        long currentClickTime = System.currentTimeMillis();
        // Example: with the last accepted click at 10000 ms, a click at 11500 ms gives a gap of
        // 1500 and is dropped without touching the timestamp. A click at 12000 ms is accepted.
        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        mLastClickTime = currentClickTime;
        return true;
    }

    private void handleClickItemIsTab(TabItem tabItem, String tabTitle) {
        Tab tabItemClickTemp = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
        // The lock check uses the child tab from the global map. An unknown child id opens the
        // collection without any check.
        if (tabItemClickTemp != null && tabItemClickTemp.isLockedUntilSignInTab()) {
            if (checkOpenCollection(tabItem)) {
                openCollection(tabItem, tabTitle);
            }
        } else {
            openCollection(tabItem, tabTitle);
        }
    }

    /**
     * Returns true only for purchased items. Otherwise it shows at most one prompt per click
     * window and returns false, so the caller opens nothing.
     */
    private boolean checkOpenCollection(IItemPurchase purchaseItem) {
        if (purchaseItem.isPurchased()) {
            return true;
        } else {
            // A purchasable item gets a purchase screen for a "collection" item with this id; a
            // non-purchasable one gets the collection login screen.
            if (purchaseItem.isPurchasable()) {
                if (isClickableValid()) {
                    ItemToPurchase itemToPurchase = new ItemToPurchase("collection", purchaseItem.getItemId());
                    Utilities.showPurchaseScreen(itemToPurchase);
                }
            } else {
                if (isClickableValid()) {
                    Utilities.showLoginScreenForCollection();
                    // no free access allowed and no purchase supported
                }
            }
        }
        return false;
    }

    private void openCollection(TabItem tabItem, String tabTitle) {
        if (tabItem != null) {
            Utilities.openCollectionDetials(tabItem.getChildId(), tabTitle);
        }
    }
}
