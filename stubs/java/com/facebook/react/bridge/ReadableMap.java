// Stand-in for React Native's ReadableMap: a read-only JavaScript object passed over the bridge.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    /** Null when the key is missing or holds null. */
    String getString(String name);

    /** Null when the key is missing or holds null. */
    ReadableArray getArray(String name);

    /** Null when the key is missing or holds null. */
    ReadableMap getMap(String name);

    /** ReadableType.Null when the key is missing or holds null. */
    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** A plain Java copy in key order: numbers as Double, nested maps and arrays converted too. */
    HashMap<String, Object> toHashMap();
}
