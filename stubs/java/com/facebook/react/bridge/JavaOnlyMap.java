// Stand-in for React Native's JavaOnlyMap: a writable bridge map backed by a LinkedHashMap (keys keep insertion order).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class JavaOnlyMap implements ReadableMap, WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    /** A copy of any ReadableMap; nested maps and arrays are copied into JavaOnlyMap and JavaOnlyArray. */
    public static JavaOnlyMap deepClone(ReadableMap map) {
        JavaOnlyMap copy = new JavaOnlyMap();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            copy.values.put(key, BridgeValues.copyOf(map, key));
        }
        return copy;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return BridgeValues.as(BridgeValues.requireKey(values, name), Boolean.class, "key " + name);
    }

    @Override
    public double getDouble(String name) {
        return BridgeValues.as(BridgeValues.requireKey(values, name), Number.class, "key " + name).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return BridgeValues.as(BridgeValues.requireKey(values, name), Number.class, "key " + name).intValue();
    }

    @Override
    public String getString(String name) {
        return BridgeValues.as(values.get(name), String.class, "key " + name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return BridgeValues.as(values.get(name), ReadableArray.class, "key " + name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return BridgeValues.as(values.get(name), ReadableMap.class, "key " + name);
    }

    @Override
    public ReadableType getType(String name) {
        return BridgeValues.typeOf(values.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return BridgeValues.toHashMap(values);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaOnlyMap && values.equals(((JavaOnlyMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Prints JSON-like text through BridgeValues.toJson, so putInt("a", 2) prints as {"a":2};
        // React Native's JavaOnlyMap prints its backing map's own toString, which gives {a=2.0}.
        return BridgeValues.toJson(values);
    }
}
