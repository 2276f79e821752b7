package com.brideno.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.brideno.react.nativeModule.NativeComponent;

import java.util.Collections;
import java.util.List;

/**
 * The app's native modules as JS reaches them: NativeComponent under its own name.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new NativeComponent(reactContext, "NativeComponent"));
    }
}
