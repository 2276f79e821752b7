/*
 * One-shot receiver. listenReconnectWifi registers it for connectivity broadcasts on the
 * application context. The first broadcast that finds downloads allowed unregisters it and asks
 * CollectionDownloader to resume the pending collections. The static registered context keeps a
 * second registration from being made while one is waiting.
 */
package com.brideno.refactor.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brideno.core.LVATabUtilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.download.collection.CollectionDownloader;

/**
 * Waits until downloads may run again (connected, and on Wi-Fi when the Wi-Fi-only setting is
 * on), then resumes the pending collection downloads.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The application context while a receiver is registered; null after it fires.
     */
    private static Context registered;

    public static void listenReconnectWifi(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts makes repeated calls from different activities a no-op.
        if (app == registered)
            return;
        registered = app;
        // The connectivity broadcast is sticky, so registering while downloads are already allowed
        // fires onReceive at once.
        app.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LVATabUtilities.isConnected()
                || (SharedPreferences.getDownloadViaWifiSetting(context) && !LVATabUtilities.isConnectedWifi()))
            return;
        // Unregistered before resuming, so the resume runs once per registration; a later wait
        // needs a new listenReconnectWifi call.
        context.getApplicationContext().unregisterReceiver(this);
        registered = null;
        CollectionDownloader.getInstance().autoDownloadPendingCollection();
    }
}
