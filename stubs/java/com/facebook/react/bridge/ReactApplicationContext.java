/* Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (see ReactContext). */
package com.facebook.react.bridge;

import android.app.Activity;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * This stub is built from an activity and an event emitter, whereas React Native's takes a
 * Context.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Activity activity, DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        super(activity, emitter);
    }
}
