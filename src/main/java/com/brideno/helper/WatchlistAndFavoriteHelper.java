/*
 * Translates between watchlist and favorites API records and the items loaded in memory. The
 * lookup methods resolve a BrowseResponse to a Video or Tab in the static
 * LVATabUtilities.vidAppVideos and vidAppTabs maps by trying several id fields in turn. getBody
 * goes the other way, building a request body for a local item id with its type, source ids, a
 * configured custom endpoint URL and the stored access token.
 */
package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.BrowseResponse;

import java.util.Locale;

public class WatchlistAndFavoriteHelper {

    /**
     * When itemType is set, the map for that type is first checked with itemId alone, then getItem
     * runs the fuller fallback chain for the same type; with no type, videos are tried before
     * tabs. For example "Collection" lowercases to "collection" and matches, since matches needs
     * the whole string to fit; "collections" would not and is looked up as a video.
     */
    public static IItem getItemWithItemIdIsHighPriority(BrowseResponse browseResponse) {
        if (!TextUtils.isEmpty(browseResponse.itemType)) {
            if (browseResponse.itemType.toLowerCase(Locale.ROOT).matches("collection|tab")) {
                Tab tab = LVATabUtilities.vidAppTabs.get(browseResponse.itemId);
                if (tab != null) return tab;
            } else {
                // Any type other than collection or tab is treated as a video.
                Video video = LVATabUtilities.vidAppVideos.get(browseResponse.itemId);
                if (video != null) return video;
            }

            // Reached when the direct id misses; repeats the itemId lookup inside getTab or
            // getVideo, then tries the other ids.
            return getItem(browseResponse);
        } else {
            IItem video = getVideo(browseResponse);
            return video != null ? video : getTab(browseResponse);
        }
    }

    public static IItem getItem(BrowseResponse browseResponse) {
        if (!TextUtils.isEmpty(browseResponse.itemType)) {
            if (browseResponse.itemType.toLowerCase(Locale.ROOT).matches("collection|tab")) {
                return getTab(browseResponse);
            } else {
                return getVideo(browseResponse);
            }
        } else {
            IItem video = getVideo(browseResponse);
            return video != null ? video : getTab(browseResponse);
        }
    }

    /**
     * Tries itemId, videoId, then sourceVideoId and sourceItemId each converted by
     * getVideoIdFromSourceId, stopping at the first hit; returns null if none match.
     */
    public static Video getVideo(BrowseResponse browseResponse) {
        Video video = LVATabUtilities.vidAppVideos.get(browseResponse.itemId);
        if (video == null) {
            video = LVATabUtilities.vidAppVideos.get(String.valueOf(browseResponse.videoId));
        }
        if (video == null) {
            video = LVATabUtilities.vidAppVideos.get(Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId)));
        }
        if (video == null) {
            video = LVATabUtilities.vidAppVideos.get(Utilities.getVideoIdFromSourceId(browseResponse.sourceItemId));
        }
        return video;
    }

    /**
     * Same chain for tabs: itemId, raw sourceItemId, then sourceItemId converted by
     * getTabIdFromSourceId; null if all miss.
     */
    public static Tab getTab(BrowseResponse browseResponse) {
        Tab tab = LVATabUtilities.vidAppTabs.get(browseResponse.itemId);
        if (tab == null) {
            tab = LVATabUtilities.vidAppTabs.get(String.valueOf(browseResponse.sourceItemId));
        }
        if (tab == null) {
            tab = LVATabUtilities.vidAppTabs.get(Utilities.getTabIdFromSourceId(browseResponse.sourceItemId));
        }
        return tab;
    }

    /**
     * Return BrowseBody from item
     * @param itemId id of the video or tab
     * @param isWatchlist true for the watchlist, false for favorites
     * @return the request body
     */
    public static BrowseBody getBody(String itemId, boolean isWatchlist) {
        BrowseBody body = new BrowseBody();
        body.itemId = itemId;

        // Videos are checked before tabs; if the id is in neither map, only itemId, the custom URL
        // and the token are set.
        Video video = LVATabUtilities.vidAppVideos.get(body.itemId);
        if (video != null) {
            body.itemType = video.getType();
            body.dataSource = video.getDataSource();
            body.sourceItemId = video.getSourceId();

            // With the VHX data source, watchlist requests send the source id in both videoId and
            // sourceVideoId; favorites and other sources send the local video id.
            if (LVATabUtilities.getDataSource().equals("VHX") && isWatchlist) {
                body.videoId = video.getSourceId();
                //duplicate info
                body.sourceVideoId = video.getSourceId();
            } else {
                body.videoId = video.getVideoId();
            }
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(body.itemId);
            if (tab != null) {
                body.itemType = tab.getType();
                body.dataSource = tab.getDataSource();
                body.sourceItemId = tab.getSourceId();
            }
        }

        //Custom URL Watchlist && Favorites
        if (isWatchlist) {
            String customWatchlistURL = LVATabUtilities.getAppProperty("CustomWatchlistURL");
            // Left unset when the app property is empty.
            if (!TextUtils.isEmpty(customWatchlistURL)) body.customWatchlistURL = customWatchlistURL;
        } else {
            String customFavoriteURL = LVATabUtilities.getAppProperty("CustomFavoritesURL");
            if (!TextUtils.isEmpty(customFavoriteURL)) body.customFavoritesURL = customFavoriteURL;
        }

        //Add access token if exist
        String token = SharedPreferences.getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            body.accessToken = token;
        }

        return body;
    }
}
