/*
 * Calls the NativeComponent methods that the React screens use, through the bridge field set up by
 * BridgeTestBase, against a running MainActivity. Each test checks the effect of a call: answers
 * handed to callbacks and promises, the fragment brought to the front, files on disk, stored
 * preferences, server data and events emitted to JavaScript. callback returns the arguments the
 * bridge passed, which the tests read by index, and promise returns the resolved value. Calls that
 * reach the server are followed by TestApp.idleUntil, polling until the server or the stored state
 * reflects them.
 */
package com.brideno.react.nativeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.react.DayFragment;
import com.brideno.refactor.exoPlayer.BaseVideoDetailScreenFragment;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 18 to 23: what the React screens call on NativeComponent, while MainActivity runs against
 * the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest extends BridgeTestBase {

    /**
     * Returns the name of the most recent event recorded by the React instance manager. It throws
     * an index error if no event was emitted.
     */
    String lastEvent() {
        List<android.util.Pair<String, Object>> events = activity.getCurrentReactInstanceManager().getEmittedEvents();
        return events.get(events.size() - 1).first;
    }

    @Test
    public void catalogueLookupsAnswerFromTheLoadedCatalogue() throws Exception {
        // The result map sits in the second callback argument, and its keys use the catalogue's
        // capitalised field names.
        ReadableMap video = (ReadableMap) callback(cb -> bridge.getVideo("v1", cb))[1];
        assertEquals("Morning Flow", video.getString("Title"));
        ReadableMap tab = (ReadableMap) callback(cb -> bridge.getTab("c1", cb))[1];
        assertEquals("Beginner Series", tab.getString("Name"));
        // Thumbnail URLs come back absolute, as the server's base URL followed by the media path.
        assertEquals(TestApp.server.baseUrl() + "media/thumb.png", video.getString("ThumbnailURL"));
        assertEquals(TestApp.server.baseUrl() + "media/thumb.png", tab.getString("ThumbnailURL"));
        // The collection's items keep their order, a video v3 and then a nested collection c2.
        assertEquals(Arrays.asList("v3", "c2"), ids(tab.getArray("Items"), "ItemId"));
        assertEquals("Studio Masterclass", ((ReadableMap) callback(cb -> bridge.getItem("v2", "video", cb))[1]).getString("Title"));
        // With true passed, a collection entry comes back with its own Items array filled in, so
        // its first child's title can be read.
        ReadableArray nested = (ReadableArray) callback(cb -> bridge.getVideoObjectsForItems(
                array(map("ItemType", "collection", "ItemId", "c2")), true, cb))[1];
        assertEquals("Deep Stretch Guide", nested.getMap(0).getArray("Items").getMap(0).getString("Title"));
        assertEquals("Brideno Demo", ((ReadableMap) callback(bridge::getAppProperties)[1]).getString("NavBarTitleText"));
        // The count of 5 exceeds the two direct entries listed above, so it reaches past the top
        // level.
        assertEquals(5, promise(p -> bridge.getTotalCollectionItemsCount("c1", p)));
        assertEquals(false, promise(bridge::isUsingNewMyLibrary));
        assertEquals(GetPropertiesApp.getVersionName(), ((ReadableMap) callback(bridge::getAppInfo)[1]).getString("CFBundleShortVersionString"));
    }

    @Test
    public void filterOpensTheMatchingVideosAndSearchAnswersVideosAndCollections() throws Exception {
        // The filter maps a category to a list of tag maps, here a single Level tag.
        bridge.loadFilterVC(map("Level", array(map("Tag", "Beginner"))));
        Fragment list = front();
        assertTrue(list instanceof ShowListVideosFilterFragment);
        // Only the two matching videos are listed, in this order.
        assertEquals(Arrays.asList("Gentle Start", "Morning Flow"), rowTitles(list));
        TestApp.idleFor(2000); // the rows ignore clicks in their first 2 s
        RecyclerView rows = list.getView().findViewById(R.id.list_filter_videos);
        // Scans the visible rows for the wanted title and clicks that row to open its details
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.txt_filter_video_title);
            if (title.getText().toString().equals("Morning Flow")) rows.getChildAt(i).performClick();
        }
        assertTrue(front() instanceof BaseVideoDetailScreenFragment);

        // The search answer has an empty first argument, matching videos second and matching
        // collections third.
        Object[] found = callback(cb -> bridge.getFilteredItems(map("SearchTerm", "stretch"), cb));
        assertNull(found[0]);
        assertEquals(Arrays.asList("v4"), ids((ReadableArray) found[1], "VideoId"));
        assertEquals(Arrays.asList("c2"), ids((ReadableArray) found[2], "TabId"));
    }

    @Test
    public void videoDownloadsThroughTheBridgeAndIsDeleted() throws Exception {
        bridge.downloadVideo("v1");
        // Polls until the video's status reaches 3. The file path is then read, and after deletion
        // the status reads 1.
        TestApp.idleUntil(() -> Integer.valueOf(3).equals(downloadStatus("v1", null)));
        File file = new File((String) callback(cb -> bridge.getDownloadedVideoPath("v1", cb))[1]);
        assertTrue(file.length() > 0);
        callback(cb -> bridge.deleteDownloadedVideo("v1", cb));
        assertFalse(file.exists());
        assertEquals(1, downloadStatus("v1", null));
        // Deleting a video emits VideoDownloadListChanged as the latest event.
        assertEquals("VideoDownloadListChanged", lastEvent());

        // Delete all, once confirmed, drops the files and the stored statuses of a downloaded collection.
        bridge.downloadCollection("c2");
        // A collection's status is queried by collection id, with a null video id.
        TestApp.idleUntil(() -> Integer.valueOf(3).equals(downloadStatus(null, "c2")));
        boolean[] called = new boolean[1];
        // The callback only records that it ran, because the deletion waits for the dialog's
        // positive button.
        bridge.deleteAllDownloads(args -> called[0] = true);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> called[0]);
        assertEquals(1, downloadStatus(null, "c2"));
    }

    @Test
    public void favouritesAndWatchlistChangeOnTheServer() throws Exception {
        signIn();
        String favourites = "api2_get_favourites.php?" + ApiCalls.auth();
        // Adding and removing favourites run asynchronously, so the server's list is polled for
        // the quoted id.
        bridge.addVideoToFavorites("v1");
        TestApp.idleUntil(() -> ApiCalls.call(favourites, null).contains("\"v1\""));
        bridge.removeVideoFromFavorites("v1");
        TestApp.idleUntil(() -> !ApiCalls.call(favourites, null).contains("\"v1\""));

        String watchlist = "api2_get_watchlist.php?" + ApiCalls.auth();
        bridge.addToWatchlist("c1", "collection");
        // The event is emitted at once, before the server has received the change.
        assertEquals("WatchListChanged", lastEvent());
        TestApp.idleUntil(() -> ApiCalls.call(watchlist, null).contains("\"c1\""));
        assertEquals(true, promise(p -> bridge.isAddedToWatchlist("c1", "collection", p)));
        bridge.removeFromWatchlist("c1", "collection");
        TestApp.idleUntil(() -> !ApiCalls.call(watchlist, null).contains("\"c1\""));

        // The toast shows exactly the text passed in.
        bridge.showAddedToPlayListPopUp("Added to My Plan");
        assertEquals("Added to My Plan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        // Each switch goes through true and then false, so a getter stuck at its default fails one
        // of the rounds.
        for (boolean value : new boolean[]{true, false}) {
            bridge.changeDownloadViaWifi(value);
            bridge.changeContinueVideoInBackground(value);
            bridge.changeAllowBackgroundAudio(value);
            bridge.setAutoPlay(value);
            assertEquals(value, callback(bridge::getDownloadViaWifi)[1]);
            assertEquals(value, callback(bridge::getContinueVideoInBackground)[1]);
            assertEquals(value, callback(bridge::getAllowBackgroundAudio)[1]);
            assertEquals(value, callback(bridge::getAutoPlayValue)[1]);
        }
        // The quality is stored and read back as the same integer.
        bridge.changeDownloadQuality(720);
        assertEquals(720, callback(bridge::getDownloadQuality)[1]);
    }

    @Test
    public void accountCallsFollowTheCustomer() throws Exception {
        // Before sign-in, fetchUser answers with a map whose User entry is null.
        assertNull(((ReadableMap) callback(bridge::fetchUser)[1]).getMap("User"));
        bridge.signInUser();
        assertTrue(front() instanceof OptionPurchaseFragment);
        // Closing the purchase screen leaves no fragment in front, and loadLoginPurchaseVC opens
        // the same screen again.
        bridge.popCurrentVC();
        assertNull(front());
        bridge.loadLoginPurchaseVC();
        assertTrue(front() instanceof OptionPurchaseFragment);

        signIn();
        ReadableMap user = ((ReadableMap) callback(bridge::fetchUser)[1]).getMap("User");
        assertEquals("ana@example.com", user.getString("email"));
        // After sign-in the email is set while the name comes back null.
        assertNull(user.getString("name"));
        bridge.onCancelMyAccount(null);
        // onCancelMyAccount starts an activity that opens the store's subscription management
        // page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/account/subscriptions"));
        bridge.logoutUser();
        // Logout completes asynchronously, hence the short idle before the check.
        TestApp.idleFor(300);
        assertFalse(Utilities.userIsSignedIn());
    }

    @Test
    public void navigationCallsOpenCloseAndLinkOut() throws Exception {
        // Passes the date and a JSON list of events. The day screen is a React root running the
        // DayView module with that date as a property.
        bridge.loadDayVC("2026-12-18", "[{\"VideoId\":\"v1\",\"Type\":\"scheduled\"}]");
        ReactRootView day = (ReactRootView) ((DayFragment) front()).getView();
        assertEquals("DayView", day.getJSModuleName());
        assertEquals("2026-12-18", day.getAppProperties().getString("Date"));
        bridge.loadVideoDetailsVC("v2");
        assertTrue(front() instanceof BaseVideoDetailScreenFragment);
        // dismissModalVC resolves with null and removes only the top screen, leaving the day
        // screen in front.
        assertNull(promise(bridge::dismissModalVC));
        assertTrue(front() instanceof DayFragment);
        bridge.dismissModalEndStack();
        assertNull(front());

        // openSettings starts the system app-details settings screen after a short delay.
        bridge.openSettings();
        TestApp.idleFor(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        bridge.onTermsAndConditions(null);
        TestApp.idleFor(100);
        assertEquals("https://example.com/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        // presentAlert shows a dialog carrying the given message.
        bridge.presentAlert("Saved", "Your plan is saved");
        TestApp.idleFor(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Your plan is saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scheduleCallsRefetchEventsAndAPastCompletionIsRecorded() throws Exception {
        signIn();
        // Adds an event on the server directly, bypassing the bridge. The JSON reply carries the
        // EventId used for the deletion below.
        String event = ApiCalls.call("api2_add_event.php?" + ApiCalls.auth(),
                "{\"VideoId\":\"v2\",\"Type\":\"scheduled\",\"Date\":\"2030-01-01 09:00:00\"}");
        // saveSchedule refetches the events into preferences, which are polled for v2.
        bridge.saveSchedule();
        TestApp.idleUntil(() -> SharedPreferences.getEventVideo(activity).contains("\"v2\""));
        ApiCalls.call("api2_delete_event.php?" + ApiCalls.auth(),
                "{\"EventId\":" + new org.json.JSONObject(event).get("EventId") + "}");
        // After the server-side deletion, the refetch drops v2 from the stored events.
        bridge.deleteSchedule();
        TestApp.idleUntil(() -> !SharedPreferences.getEventVideo(activity).contains("\"v2\""));

        bridge.loadDayVC("2026-12-01", "[]");
        // The day screen is brought to the front before it is dismissed.
        front();
        // Closes the day screen and records v1 as completed at a past time, after which the stored
        // events include a watched entry.
        bridge.dismissModalVCAndCompletePastVideo("v1", "2026-12-01 07:00:00");
        assertNull(front());
        TestApp.idleUntil(() -> SharedPreferences.getEventVideo(activity).contains("\"watched\""));
    }
}
