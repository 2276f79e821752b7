/* Stand-in for React Native's com.facebook.react.bridge.ReactContext: the app context of the bridge and its JS modules. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    public ReactContext(Activity activity, DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        super(activity.getApplicationContext());
        this.emitter = emitter;
    }

    /** Only DeviceEventManagerModule.RCTDeviceEventEmitter exists here; its events are kept by the instance manager. */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }
}
