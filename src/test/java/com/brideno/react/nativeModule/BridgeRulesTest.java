/*
 * Calls NativeComponent's @ReactMethod entry points with arguments shaped as JS sends them, and
 * checks each answer: id lookups, unique method names, the filter screen, search, download status,
 * the data lists by name and watchlist matching. Each test gets its bridge from BridgeTestBase,
 * which starts the app before the test and stops it after. Answers are read through the callback
 * and promise helpers, which wait in TestApp.idleUntil until a reply arrives. The video helper
 * writes straight into the shared LVATabUtilities.vidAppVideos map, so extra fixtures sit beside
 * whatever the started app has loaded.
 */
package com.brideno.react.nativeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules of NativeComponent's answers, called as JS calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest extends BridgeTestBase {

    /**
     * Builds a Video from the given id, tag, type and in-app accessibility, titled "Extra " plus
     * the id. It registers the video in LVATabUtilities.vidAppVideos under that id so that bridge
     * lookups by id can find it.
     */
    static Video video(String id, String tag, String type, boolean accessible) {
        Video video = new Video();
        video.setVideoId(id);
        video.setTitle("Extra " + id);
        video.setTag(tag);
        video.setType(type);
        video.setAccessibleInApp(accessible);
        LVATabUtilities.vidAppVideos.put(id, video);
        return video;
    }

    @Test
    public void itemIdsComeAsNumbersOrStringsAndUnknownIdsAreSkippedOrEmpty() throws Exception {
        // Registers video "42" so the numeric ItemId 42 below, which map() sends as a double, has
        // to resolve to the string id "42".
        video("42", "", "video", true);
        // Five items go in: a numeric video id, a tab id, an unknown video id, an unknown
        // collection id and an item with no ItemType. Argument 1 of the callback holds the
        // resulting array.
        ReadableArray items = (ReadableArray) callback(cb -> bridge.getVideoObjectsForItems(array(
                map("ItemType", "video", "ItemId", 42), map("ItemType", "Tab", "ItemId", "c1"),
                map("ItemType", "video", "ItemId", "nope"), map("ItemType", "collection", "ItemId", "nope"),
                map("ItemId", "v1")), false, cb))[1];
        // Only the two known items come back, in input order. The unknown ids and the item without
        // an ItemType are dropped, not answered with empty entries.
        assertEquals(Arrays.asList("42", "c1"), ids(items, "ItemId"));
        // The empty id and the unknown id are skipped, which leaves only v1.
        ReadableArray videos = (ReadableArray) callback(cb -> bridge.getVideoObjectsForIdsNew(array("v1", "", "nope"), cb))[1];
        assertEquals(Arrays.asList("v1"), ids(videos, "VideoId"));
        // Tabs follow the same rule: the unknown and empty ids drop out and c2 stays.
        ReadableArray tabs = (ReadableArray) callback(cb -> bridge.getTabObjectsForIds(array("nope", "c2", ""), cb))[1];
        assertEquals(Arrays.asList("c2"), ids(tabs, "TabId"));
        // Single lookups of an unknown id answer in different ways. getVideo and getTab give an
        // empty map, getItem gives null and getDownloadedVideoPath gives an empty string.
        assertFalse(((ReadableMap) callback(cb -> bridge.getVideo("nope", cb))[1]).keySetIterator().hasNextKey());
        assertFalse(((ReadableMap) callback(cb -> bridge.getTab("nope", cb))[1]).keySetIterator().hasNextKey());
        assertNull(callback(cb -> bridge.getItem("nope", "video", cb))[1]);
        assertEquals("", callback(cb -> bridge.getDownloadedVideoPath("nope", cb))[1]);
        // The older list lookup also skips the unknown id and keeps v1.
        ReadableArray byIds = (ReadableArray) callback(cb -> bridge.getVideoObjectsForIds(array("nope", "v1"), cb))[1];
        assertEquals(Arrays.asList("v1"), ids(byIds, "VideoId"));
        // The promise-based methods reject an unknown id with IllegalArgumentException; promise()
        // returns that Throwable in place of a value.
        assertTrue(promise(p -> bridge.getTotalCollectionItemsCount("nope", p)) instanceof IllegalArgumentException);
        assertTrue(promise(p -> bridge.removeFromWatchlistWithPromise("nope", "video", p)) instanceof IllegalArgumentException);
    }

    @Test
    public void bridgeMethodNamesAreUniqueAsReactNativeRequires() {
        // React Native collects a module's @ReactMethod methods by name and refuses the module on a
        // name used twice.
        Set<String> names = new HashSet<>();
        // getMethods also lists inherited public methods, so a duplicate that comes from a
        // superclass or an overload fails too. The assertion message is the repeated name.
        for (Method method : NativeComponent.class.getMethods())
            if (method.isAnnotationPresent(ReactMethod.class)) assertTrue(method.getName(), names.add(method.getName()));
    }

    @Test
    public void filterAndsCategoriesOrsTagsAndListsOnlyAccessibleNonHeaderVideos() throws Exception {
        // Two videos carry the requested tags but must stay off the list: h1 has type header and
        // x1 is not accessible in the app.
        video("h1", "Yoga, Beginner", "header", true);
        video("x1", "Yoga, Beginner", "video", false);
        // Style asks for stretch or YOGA, which differs in case from the Yoga tag given to h1 and
        // x1. Level asks for beginner, and the empty Length array adds no condition.
        bridge.loadFilterVC(map("Style", array(map("Tag", "stretch"), map("Tag", "YOGA")),
                "Level", array(map("Tag", "beginner")), "Length", array()));
        // front() idles for 200 and then returns the fragment on top of the full-screen navigator.
        Fragment list = front();
        assertTrue(list instanceof ShowListVideosFilterFragment);
        // rowTitles sorts its result, so this order is alphabetical, not the order on screen.
        // Neither "Extra h1" nor "Extra x1" is among the rows.
        assertEquals(Arrays.asList("Gentle Start", "Morning Flow"), rowTitles(list));

        // A filter that nothing matches shows an alert and opens no new list, so the earlier list
        // stays in front.
        bridge.loadFilterVC(map("Level", array(map("Tag", "advanced"))));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(list, front());
    }

    @Test
    public void searchNeedsATermAndMatchesTitlesTagsAndNames() throws Exception {
        // A blank search term gets "error" as callback argument 0 and an empty array as argument
        // 1.
        Object[] none = callback(cb -> bridge.getFilteredItems(map("SearchTerm", " "), cb));
        assertEquals("error", none[0]);
        assertEquals(0, ((ReadableArray) none[1]).size());
        // x2 matches the term by its tag but is not accessible in the app, and it does not appear
        // among the results.
        video("x2", "Beginner", "video", false);
        Object[] found = callback(cb -> bridge.getFilteredItems(map("SearchTerm", "Beginner"), cb));
        // Index 1 holds the matching videos and index 2 the matching tabs. Video ids are sorted
        // because their order is not part of the rule.
        List<String> videoIds = ids((ReadableArray) found[1], "VideoId");
        Collections.sort(videoIds);
        assertEquals(Arrays.asList("v1", "v3"), videoIds);
        assertEquals(Arrays.asList("c1"), ids((ReadableArray) found[2], "TabId"));
    }

    @Test
    public void downloadStatusIsThreeTwoOrOneAndUnknownIdsReject() throws Exception {
        // downloadStatus passes a video id and a collection id to getDownloadStatus. A known video
        // that was never downloaded answers 1.
        assertEquals(1, downloadStatus("v1", null));
        assertTrue(downloadStatus("nope", null) instanceof IllegalArgumentException);
        assertTrue(downloadStatus(null, null) instanceof IllegalArgumentException);

        // Sets the shared CollectionDownloader.instance to null before this collection download
        // begins.
        CollectionDownloader.instance = null;
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is now captured in background and not run, which holds the collection
        // mid-download.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        bridge.downloadCollection("c2");
        TestApp.idleUntil(() -> !background.isEmpty());
        // While the captured tasks wait, the collection answers 2.
        assertEquals(2, downloadStatus(null, "c2"));
        // Runs the captured tasks, including any that they queue in turn, until the collection
        // answers 3.
        TestApp.idleUntil(() -> {
            while (!background.isEmpty()) background.remove(0).run();
            return Integer.valueOf(3).equals(downloadStatus(null, "c2"));
        });
    }

    @Test
    public void dataListsAnswerPerListName() throws Exception {
        // signIn empties the favourites and watchlist cache, so the size-1 checks below count only
        // what this test adds.
        signIn();
        bridge.addVideoToFavorites("v2");
        bridge.addToWatchlist("c1", "collection");
        bridge.downloadVideo("v1");
        // Picks an mp3 resource of v1; if there are several, the last one found wins.
        Resource mp3 = null;
        for (Resource resource : LVATabUtilities.vidAppVideos.get("v1").getResources())
            if (resource.getType().equals("mp3")) mp3 = resource;
        // The audio download is started directly on the Mp3Downloader singleton, not through the
        // bridge.
        Mp3Downloader.getInstance().startDownload(mp3);
        // The additions finish asynchronously, so this waits until each of the four lists holds
        // exactly one entry.
        TestApp.idleUntil(() -> ((ReadableArray) promise(p -> bridge.getDataList("favorites", p))).size() == 1
                && ((ReadableArray) promise(p -> bridge.getDataList("watchList", p))).size() == 1
                && ((ReadableArray) promise(p -> bridge.getDataList("downloads", p))).size() == 1
                && ((ReadableArray) promise(p -> bridge.getDataList("audioDownloads", p))).size() == 1);

        ReadableMap favourite = ((ReadableArray) promise(p -> bridge.getDataList("favorites", p))).getMap(0);
        assertEquals("v2", favourite.getString("VideoId"));
        // Id is read as a double, the way JS numbers are carried.
        assertTrue(favourite.getDouble("Id") > 0);
        assertEquals("c1", ((ReadableArray) promise(p -> bridge.getDataList("watchList", p))).getMap(0).getString("TabId"));
        ReadableMap download = ((ReadableArray) promise(p -> bridge.getDataList("downloads", p))).getMap(0);
        assertEquals("v1", download.getString("VideoId"));
        assertTrue(download.hasKey("DownloadTime"));
        ReadableMap audio = ((ReadableArray) promise(p -> bridge.getDataList("audioDownloads", p))).getMap(0);
        assertEquals(mp3.getResourceId(), audio.getString("ResourceId"));
        assertEquals("v1", audio.getString("VideoId"));
        // A list name that nothing was added to answers an empty array.
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("playlists", p))).size());
    }

    @Test
    public void watchlistMatchesVideoIdsOnlyForVideos() throws Exception {
        signIn();
        // Adds a watchlist entry straight through the API. Its item id, video id, source video id
        // and source item id all differ, so each check below shows which id a given item type is
        // matched on.
        ApiCalls.call("api2_add_watchlist.php?" + ApiCalls.auth(), "{\"ItemId\":\"e1\",\"ItemType\":\"video\",\"VideoId\":\"v3\","
                + "\"SourceVideoId\":\"src-v3\",\"SourceItemId\":\"e1-src\",\"DataSource\":\"VidApp\"}");
        // A video is found by its SourceVideoId.
        assertEquals(true, promise(p -> bridge.isAddedToWatchlist("src-v3", "video", p)));
        // The video id does not match when the type is collection.
        assertEquals(false, promise(p -> bridge.isAddedToWatchlist("v3", "collection", p)));
        // A collection is found by its SourceItemId.
        assertEquals(true, promise(p -> bridge.isAddedToWatchlist("e1-src", "collection", p)));
        // An empty item type matches nothing.
        assertEquals(false, promise(p -> bridge.isAddedToWatchlist("v3", "", p)));
    }
}
