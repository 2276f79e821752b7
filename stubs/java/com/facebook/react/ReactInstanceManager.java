/*
 * Stand-in for React Native's com.facebook.react.ReactInstanceManager (the JS engine and native bridge cannot run
 * on the JVM). Stand-in API:
 *   new ReactInstanceManager(Activity activity, List<ReactPackage> packages) -- creates the ReactApplicationContext
 *       for the activity and the native modules of every package (ReactPackage.createNativeModules).
 *   NativeModule getNativeModule(String name) -- the module whose getName() is name (null if none); call its
 *       @ReactMethod methods as JS would, with WritableNativeMap/WritableNativeArray arguments and a Callback or
 *       Promise that captures the result.
 *   ReactContext getCurrentReactContext() -- its getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
 *       .emit(name, data) keeps the event here.
 *   List<Pair<String, Object>> getEmittedEvents() -- every event emitted so far (name, data), oldest first.
 *   void onBackPressed() -- emits "hardwareBackPress"; no JS handles it, so, as React Native does then, it calls
 *       invokeDefaultOnBackPressed() on the activity if the activity is a DefaultHardwareBackBtnHandler.
 */
package com.facebook.react;

import android.app.Activity;
import android.util.Pair;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Activity activity;
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final List<Pair<String, Object>> events = new ArrayList<>();

    public ReactInstanceManager(Activity activity, List<ReactPackage> packages) {
        this.activity = activity;
        reactContext = new ReactApplicationContext(activity, (name, data) -> events.add(new Pair<>(name, data)));
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public List<Pair<String, Object>> getEmittedEvents() {
        return events;
    }

    public void onBackPressed() {
        events.add(new Pair<>("hardwareBackPress", null));
        if (activity instanceof DefaultHardwareBackBtnHandler) {
            ((DefaultHardwareBackBtnHandler) activity).invokeDefaultOnBackPressed();
        }
    }
}
