/*
 * Keeps download bookkeeping in four private SharedPreferences files, one each for videos,
 * resources, collections and root collections, all keyed by id. Statuses are stored as strings,
 * while roots store the time they were added as a long. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. The singleton holds no data; each
 * call reopens the named file through LVATabUtilities.context, which must be set first.
 */
package com.brideno.refactor.download.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.brideno.core.LVATabUtilities;

import java.util.Map;

/**
 * Stored download statuses ("waiting", "downloaded", "collection") of videos, resources and
 * collections, and the root collections the user asked to download. Readers return "" when
 * nothing is stored.
 */
public class DownloadSharePreferences {

    private static DownloadSharePreferences instance;

    public static DownloadSharePreferences getInstance() {
        if (instance == null) {
            instance = new DownloadSharePreferences();
        }
        return instance;
    }

    private SharedPreferences prefs(String name) {
        return LVATabUtilities.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String get(String name, String id) {
        // A null id reads as "", the same as a missing entry, so callers test for emptiness rather
        // than null.
        return id == null ? "" : prefs(name).getString(id, "");
    }

    private void put(String name, String id, String status) {
        // Writing a status for an id that is already present replaces the old status.
        prefs(name).edit().putString(id, status).apply();
    }

    private void remove(String name, String id) {
        prefs(name).edit().remove(id).apply();
    }

    public String getStatusVideo(String videoId) {
        return get("download_videos", videoId);
    }

    public String getStatusResource(String resourceId) {
        return get("download_resources", resourceId);
    }

    public String getStatusCollection(String tabId) {
        return get("download_collections", tabId);
    }

    public Map<String, ?> getAllRootDownloadedCollection() {
        // Values are the Long timestamps written by addRootCollection.
        return prefs("download_roots").getAll();
    }

    public void addPendingVideos(String videoId, String status) {
        put("download_videos", videoId, status);
    }

    public void addPendingResource(String resourceId, String status) {
        put("download_resources", resourceId, status);
    }

    public void addPendingCollections(String tabId, String status) {
        put("download_collections", tabId, status);
    }

    public void addRootCollection(String tabId) {
        // Re-adding an id only overwrites its timestamp, so each root appears once.
        prefs("download_roots").edit().putLong(tabId, System.currentTimeMillis()).apply();
    }

    public void removeVideo(String videoId) {
        remove("download_videos", videoId);
    }

    public void removeResource(String resourceId) {
        remove("download_resources", resourceId);
    }

    public void removeCollection(String tabId) {
        remove("download_collections", tabId);
    }

    public void clearAll() {
        // Empties all four files, including the roots, which the per-id status removers do not
        // touch.
        for (String name : new String[]{"download_videos", "download_resources", "download_collections", "download_roots"})
            prefs(name).edit().clear().apply();
    }

    public void removeRootCollection(String tabId) {
        remove("download_roots", tabId);
    }
}
