/* Stand-in for React Native's com.facebook.react.bridge.ReadableType: the JS type of a bridge value. */
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    static ReadableType of(Object value) {
        if (value == null) return Null;
        if (value instanceof Boolean) return Boolean;
        if (value instanceof Number) return Number;
        if (value instanceof ReadableMap) return Map;
        if (value instanceof ReadableArray) return Array;
        return String;
    }
}
