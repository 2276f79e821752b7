/* Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JS object passed to Java. */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
