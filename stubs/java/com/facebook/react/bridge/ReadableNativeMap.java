// Stand-in for React Native's ReadableNativeMap: the map type the bridge hands over; here kept in Java (insertion order).
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableNativeMap implements ReadableMap {
    /** The entries; WritableNativeMap writes through it. */
    final JavaOnlyMap contents = new JavaOnlyMap();

    protected ReadableNativeMap() {
    }

    @Override
    public boolean hasKey(String name) {
        return contents.hasKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return contents.isNull(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return contents.getBoolean(name);
    }

    @Override
    public double getDouble(String name) {
        return contents.getDouble(name);
    }

    @Override
    public int getInt(String name) {
        return contents.getInt(name);
    }

    @Override
    public String getString(String name) {
        return contents.getString(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return contents.getArray(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return contents.getMap(name);
    }

    @Override
    public ReadableType getType(String name) {
        return contents.getType(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        return contents.keySetIterator();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return contents.toHashMap();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReadableNativeMap && contents.equals(((ReadableNativeMap) other).contents);
    }

    @Override
    public int hashCode() {
        return contents.hashCode();
    }

    @Override
    public String toString() {
        return contents.toString();
    }
}
