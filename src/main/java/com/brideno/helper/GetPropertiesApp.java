/*
 * Reads app properties through LVATabUtilities.getAppProperty and turns them into colour ints,
 * localized labels and feature flags. Colours go through color(), which accepts values with or
 * without a leading '#'. Labels go through label(), which falls back to a string resource, and
 * flags go through ConditionUsingFeature.isOn. Only getColorScheme() sets the shared isDark field,
 * so isDark stays false, the Java default, until getColorScheme() has run. Version data comes from
 * the package manager, with an empty name or a zero code when it cannot be read.
 */
package com.brideno.helper;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Colours, labels and flags from the app properties, with defaults when a property is unset or
 * not a colour.
 */
public class GetPropertiesApp {

    /**
     * Whether the colour scheme (background) is dark; set by getColorScheme().
     */
    public static boolean isDark;

    public static int getBackgroundNavBar() {
        return color("BackgroundNavBar", "#1E2A38");
    }

    public static int getNavBarHighlight() {
        return color("NavBarHighlight", "#FFFFFF");
    }

    public static int getHighlightHEX() {
        return color("HighlightHEX", "#E5533D");
    }

    public static int getTextNormal() {
        return color("TextNormal", "#222222");
    }

    public static int getLineSeparate() {
        return color("LineSeparate", "#DDDDDD");
    }

    public static int getTextColorNoVideo() {
        return color("TextColorNoVideo", "#777777");
    }

    public static int getColorScheme() {
        int scheme = color("ColorScheme", "#FFFFFF");
        // Weights each channel (299, 587 and 114 per thousand) and compares the result with 128,
        // using integer division. For example, #1E2A38 gives (30*299 + 42*587 + 56*114)/1000 =
        // 40008/1000 = 40, which is under 128, so it counts as dark. The white default gives 255,
        // so it counts as light.
        isDark = (Color.red(scheme) * 299 + Color.green(scheme) * 587 + Color.blue(scheme) * 114) / 1000 < 128;
        return scheme;
    }

    public static int getBackgroundLeftMenu() {
        return color("BackgroundLeftMenu", "#263238");
    }

    public static int getTextColorLabelRunningTime() {
        return color("TextColorLabelRunningTime", "#FFFFFF");
    }

    public static int getBackgroundColorLabelRunningTime() {
        // Color.parseColor reads an eight-digit value with alpha first, so this default is a
        // partly transparent black.
        return color("BackgroundColorLabelRunningTime", "#99000000");
    }

    public static String getFavoritesLabel() {
        return label("FavoritesLabel", R.string.core_favorites);
    }

    public static String getWatchlistLabel() {
        return label("WatchlistLabel", R.string.core_watchlist);
    }

    public static String getDownloadsLabel() {
        return label("DownloadsLabel", R.string.core_downloads);
    }

    public static String getAudioDownloadLabel() {
        return label("AudioDownloadLabel", R.string.core_audio);
    }

    public static String getNameMyLibrary() {
        return label("MyLibraryLabel", R.string.core_my_library);
    }

    public static String getSupportLabel() {
        return label("SupportLabel", R.string.core_support);
    }

    public static String getFAQLabel() {
        return label("FAQLabel", R.string.core_faq);
    }

    public static String getProfileLabel() {
        return label("ProfileLabel", R.string.core_profile);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getCurrentVersionApp() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isHideItemStampsForCollection() {
        return ConditionUsingFeature.isOn("HideItemStampsForCollections");
    }

    public static boolean isHideItemStampsForVideo() {
        return ConditionUsingFeature.isOn("HideItemStampsForVideos");
    }

    public static boolean isShowMyLibraryCustomPlaylists() {
        return ConditionUsingFeature.isOn("ShowMyLibraryCustomPlaylists");
    }

    private static int color(String property, String fallback) {
        String value = LVATabUtilities.getAppProperty(property);
        // An unset or empty property skips parsing and goes straight to the default.
        if (!TextUtils.isEmpty(value)) {
            try {
                // A value stored without '#', such as "1E2A38", gets one added before parsing. A
                // value Color.parseColor rejects throws IllegalArgumentException and drops to the
                // default below.
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                // not a colour: the default below
            }
        }
        return Color.parseColor(fallback);
    }

    private static String label(String property, int fallback) {
        String value = LVATabUtilities.getAppProperty(property);
        // Only the resource fallback goes through getLocalizedString; a set property is returned
        // exactly as stored.
        return TextUtils.isEmpty(value) ? LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(fallback)) : value;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Any exception, a missing package included, gives null, which getVersionName maps to
            // "" and getCurrentVersionApp maps to 0.
            return LVATabUtilities.context.getPackageManager().getPackageInfo(LVATabUtilities.context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
