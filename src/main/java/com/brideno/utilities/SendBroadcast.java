/*
 * Sends the two reload actions as local broadcasts, so only receivers registered in this app
 * process hear them; nothing is sent until LVATabUtilities.context has been set.
 */
package com.brideno.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brideno.core.LVATabUtilities;

/**
 * Local broadcasts that make the favourites and watchlist lists reload.
 */
public class SendBroadcast {

    public static final String ACTION_REFRESH_FAVOURITE = "action_refresh_favourite";
    public static final String ACTION_REFRESH_WATCHLIST = "action_refresh_watchlist";

    public static void refreshFavourite() {
        send(ACTION_REFRESH_FAVOURITE);
    }

    public static void refreshWatchList() {
        send(ACTION_REFRESH_WATCHLIST);
    }

    public static void send(String action) {
        // With no context yet the broadcast is dropped without error, so a call made that early
        // has no effect and is not retried.
        if (LVATabUtilities.context != null) {
            LocalBroadcastManager.getInstance(LVATabUtilities.context).sendBroadcast(new Intent(action));
        }
    }
}
