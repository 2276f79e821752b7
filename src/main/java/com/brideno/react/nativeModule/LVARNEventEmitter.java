package com.brideno.react.nativeModule;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brideno.core.LVATabUtilities;

/**
 * Tells the React screens that a list they show has changed, as device events through the main
 * activity's React host. Nothing is sent while no React context is running.
 */
public class LVARNEventEmitter {
    private static LVARNEventEmitter instance;

    public static LVARNEventEmitter getInstance() {
        if (instance == null) instance = new LVARNEventEmitter();
        return instance;
    }

    public void sendVideoDownloadListChanged() {
        send("VideoDownloadListChanged");
    }

    public void sendAudioDownloadListChanged() {
        send("AudioDownloadListChanged");
    }

    public void sendWatchListChanged() {
        send("WatchListChanged");
    }

    private void send(String event) {
        if (LVATabUtilities.mainActivity == null) return;
        ReactInstanceManager manager = LVATabUtilities.mainActivity.getCurrentReactInstanceManager();
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        if (context == null) return;
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, null);
    }
}
