/* Stand-in for React Native's DefaultHardwareBackBtnHandler: the activity's own back handling, called when JS does not handle back. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
