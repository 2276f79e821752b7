/* Stand-in for React Native's com.facebook.react.bridge.WritableArray: a JS array built in Java. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
