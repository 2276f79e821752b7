package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

/**
 * Feature flags: each is on when its app property is "1".
 */
public class ConditionUsingFeature {

    public static boolean isShowFavoriteIconInSideDetailVideoScreen() {
        return isOn("ShowFavorites");
    }

    public static boolean isShowWatchListIconInSideDetailVideoScreen() {
        return isOn("ShowWatchlist");
    }

    public static boolean isShowSidebarDownloads() {
        return isOn("ShowSidebarDownloads");
    }

    public static boolean isDisplayAudioTabInsideBrowseFragment() {
        return isOn("ShowAudioDownloads");
    }

    public static boolean isShowProfileIconInSideDetailVideoScreen() {
        return isOn("ShowProfile");
    }

    /**
     * On: support and FAQ open in the browser; off: in an in-app web view.
     */
    public static boolean isOpenSupportOrFAQViaBrowser() {
        return isOn("OpenSupportInBrowser");
    }

    public static boolean checkFavouritesIconIsHeart() {
        return isOn("FavouritesIconIsHeart");
    }

    static boolean isOn(String property) {
        return "1".equals(LVATabUtilities.getAppProperty(property));
    }
}
