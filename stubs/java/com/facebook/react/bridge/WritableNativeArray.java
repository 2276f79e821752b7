/* Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray, backed by an ArrayList. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override public int size() { return values.size(); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

    @Override public void pushString(String value) { values.add(value); }
    /**
     * Accepts any ReadableMap, unlike React Native, which rejects maps that are not native.
     */
    @Override public void pushMap(ReadableMap value) { values.add(value); }

    @Override
    public String toString() {
        return values.toString();
    }
}
