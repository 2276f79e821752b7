/*
 * Checks with Robolectric how labels, feature switches, tab settings and colours are read from one
 * shared properties map that each test fills in place. setUp points the LVATabUtilities statics at
 * that map and at empty tab and video maps, and clears the cached translations, before every test.
 * tearDown drops the translations and the properties so one test's data cannot leak into the next.
 * Whenever a test rewrites the Localization key, it first resets localizedStrings so that a table
 * cached by an earlier lookup is not reused.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts, flags and colours come from the app properties, with the English texts and
 * defaults when a property is missing or unusable.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationAndFlagsTest {

    /**
     * This is the same object the statics point at, so a put made inside a test is seen by the
     * code under test without reassigning anything.
     */
    private final Map<String, String> properties = new HashMap<>();

    @Before
    public void setUp() {
        // Gives the static utilities the Robolectric application context before any getter runs.
        LVATabUtilities.context = RuntimeEnvironment.getApplication();
        LVATabUtilities.appProperties = properties;
        // Clearing the cache forces the next lookup to read the Localization property afresh.
        LVATabUtilities.localizedStrings = null;
        // Fresh, empty maps, so tab and video lookups cannot be answered by objects an earlier
        // test registered.
        LVATabUtilities.vidAppTabs = new HashMap<>();
        LVATabUtilities.vidAppVideos = new HashMap<>();
    }

    @After
    public void tearDown() {
        // Only these two statics are reset here, because setUp reassigns the rest before the next
        // test.
        LVATabUtilities.localizedStrings = null;
        LVATabUtilities.appProperties = null;
    }

    @Test
    public void localizedTextFallsBackToTheGivenText() {
        // With no Localization property, the default label and the given text come back unchanged.
        assertEquals("Favorites", GetPropertiesApp.getFavoritesLabel());
        assertEquals("Sign in", LVATabUtilities.getLocalizedString("Sign in"));

        // Reset before the JSON is written, or the table built by the lookups above would hide it.
        LVATabUtilities.localizedStrings = null;
        // A JSON object maps each English text to its translation, and the Sign in entry holds an
        // empty string.
        properties.put("Localization", "{\"Favorites\":\"Favoris\",\"videos\":\"vidéos\",\"Sign in\":\"\"}");
        assertEquals("Favoris", GetPropertiesApp.getFavoritesLabel());
        // An empty translation and a missing one both give the text itself.
        assertEquals("Sign in", LVATabUtilities.getLocalizedString("Sign in"));
        // Watchlist has no entry in the JSON, so its default label passes through as is.
        assertEquals("Watchlist", GetPropertiesApp.getWatchlistLabel());
        // A label property wins over the translated default.
        properties.put("FavoritesLabel", "My hearts");
        assertEquals("My hearts", GetPropertiesApp.getFavoritesLabel());

        // A collection's item count uses the translated word.
        Tab collection = new Tab();
        collection.setTabId("c1");
        Map<String, TabItem> children = new HashMap<>();
        children.put("a", new TabItem());
        children.put("b", new TabItem());
        collection.setTabItems(children);
        // Registering the collection under c1 lets the item below resolve its child id to it
        // through the shared tab map.
        LVATabUtilities.vidAppTabs.put("c1", collection);
        TabItem item = new TabItem();
        item.setChildId("c1");
        item.setType("collection");
        // The collection's two children give the count 2, which is joined to the translated word
        // for videos.
        assertEquals("2 vidéos", item.getRunningTimeOrNumberOfItemsInSubTabs());

        // Unreadable localization data leaves every text as given.
        LVATabUtilities.localizedStrings = null;
        // Because the cache was cleared, this text is parsed and fails, and the lookup still
        // returns its argument instead of throwing.
        properties.put("Localization", "not json");
        assertEquals("Favorites", LVATabUtilities.getLocalizedString("Favorites"));
    }

    @Test
    public void featureFlagsAreOnOnlyForOne() {
        // There is one key per getter in flags(), in the same order, though the assertions only
        // compare all-false and all-true lists.
        String[] keys = {"ShowFavorites", "ShowWatchlist", "ShowSidebarDownloads", "ShowAudioDownloads", "ShowProfile",
                "OpenSupportInBrowser", "FavouritesIconIsHeart", "LockVideoDetailsScreen",
                "HideItemStampsForCollections", "HideItemStampsForVideos", "ShowMyLibraryCustomPlaylists"};
        // Each value that is not exactly "1" must read as off: a null put (which stores a null
        // value in the HashMap), "0", "true", "yes" and the empty string.
        for (String value : new String[]{null, "0", "true", "yes", ""}) {
            for (String key : keys) {
                properties.put(key, value);
            }
            // nCopies builds a list of eleven false values, which is compared element by element
            // with the getter results.
            assertEquals(Collections.nCopies(keys.length, false), flags());
        }
        for (String key : keys) {
            properties.put(key, "1");
        }
        // All eleven getters report true only once every key holds "1".
        assertEquals(Collections.nCopies(keys.length, true), flags());
    }

    @Test
    public void tabPropertiesDriveItsToolbarAndLock() {
        // A bare tab (only a name) shows nothing and locks nothing.
        Tab bare = new Tab();
        bare.setName("Downloads");
        // The flag is a string: "1" makes isMainTab true, and "0" below makes it false.
        bare.setIsMainTab("1");
        assertTrue(bare.isMainTab());
        // With no properties map and no items, each toolbar and lock query returns false instead
        // of failing on the missing data.
        assertFalse(bare.hasChildren() || bare.displaySearch() || bare.displayFilter()
                || bare.shouldShowMoreOptions() || bare.displayNotification() || bare.isLockedUntilSignInTab());
        // A tab with no items gives an empty list, not null, and its title falls back to its name.
        assertTrue(bare.getItemList().isEmpty());
        assertEquals("Downloads", bare.getTitle());

        Tab tab = new Tab();
        tab.setIsMainTab("0");
        Map<String, String> tabProperties = new HashMap<>();
        tabProperties.put("DisplaySearch", "1");
        tabProperties.put("DisplayFilter", "0");
        tabProperties.put("DisplayMoreOptions", "1");
        tabProperties.put("LockedUntilSignIn", "1");
        // No key is set for notifications, so displayNotification reads false.
        tab.setProperties(tabProperties);
        assertFalse(tab.isMainTab());
        assertTrue(tab.displaySearch());
        assertFalse(tab.displayFilter());
        assertTrue(tab.shouldShowMoreOptions());
        assertFalse(tab.displayNotification());
        assertTrue(tab.isLockedUntilSignInTab());

        // Items come in their numeric position order.
        Map<String, TabItem> items = new HashMap<>();
        // The positions are strings. A numeric sort gives 1, 2, 10, where a text sort would put
        // "10" before "2", so child10 lands last.
        for (String position : new String[]{"10", "2", "1"}) {
            TabItem item = new TabItem();
            item.setChildId("child" + position);
            item.setPosition(position);
            items.put(item.getChildId(), item);
        }
        tab.setTabItems(items);
        assertTrue(tab.hasChildren());
        assertEquals("child1", tab.getItemList().get(0).getChildId());
        assertEquals("child10", tab.getItemList().get(2).getChildId());
    }

    @Test
    public void coloursFromPropertiesWithDefaults() {
        // When HighlightHEX is absent, the default colour is returned.
        assertEquals(Color.parseColor("#E5533D"), GetPropertiesApp.getHighlightHEX());
        // A six-digit value without a leading # is accepted, and 00FF00 equals Color.GREEN.
        properties.put("HighlightHEX", "00FF00");
        assertEquals(Color.GREEN, GetPropertiesApp.getHighlightHEX());
        properties.put("HighlightHEX", "#FF0000");
        assertEquals(Color.RED, GetPropertiesApp.getHighlightHEX());
        // An unparseable value falls back to the default instead of throwing.
        properties.put("HighlightHEX", "green-ish");
        assertEquals(Color.parseColor("#E5533D"), GetPropertiesApp.getHighlightHEX());

        // getColorScheme sets the static isDark field as a side effect. A near-black scheme sets
        // it true and a near-white one sets it false.
        properties.put("ColorScheme", "#101010");
        GetPropertiesApp.getColorScheme();
        assertTrue(GetPropertiesApp.isDark);
        properties.put("ColorScheme", "#F0F0F0");
        GetPropertiesApp.getColorScheme();
        assertFalse(GetPropertiesApp.isDark);
    }

    /**
     * Reads the eleven switches in key order. The getters are spread over three classes, yet all
     * of them follow the same properties map.
     */
    private java.util.List<Boolean> flags() {
        return java.util.Arrays.asList(
                ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen(),
                ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen(),
                ConditionUsingFeature.isShowSidebarDownloads(),
                ConditionUsingFeature.isDisplayAudioTabInsideBrowseFragment(),
                ConditionUsingFeature.isShowProfileIconInSideDetailVideoScreen(),
                ConditionUsingFeature.isOpenSupportOrFAQViaBrowser(),
                ConditionUsingFeature.checkFavouritesIconIsHeart(),
                Video.isLockVideoDetailScreenProperty(),
                GetPropertiesApp.isHideItemStampsForCollection(),
                GetPropertiesApp.isHideItemStampsForVideo(),
                GetPropertiesApp.isShowMyLibraryCustomPlaylists());
    }
}
