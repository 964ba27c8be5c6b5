// Stand-in for React Native's JavaOnlyArray: a writable bridge array backed by an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray implements ReadableArray, WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public JavaOnlyArray() {
    }

    /** A copy of any ReadableArray; nested maps and arrays are copied into JavaOnlyMap and JavaOnlyArray. */
    public static JavaOnlyArray deepClone(ReadableArray array) {
        JavaOnlyArray copy = new JavaOnlyArray();
        for (int i = 0; i < array.size(); i++) {
            copy.values.add(BridgeValues.copyOf(array, i));
        }
        return copy;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return BridgeValues.as(values.get(index), Boolean.class, "index " + index);
    }

    @Override
    public double getDouble(int index) {
        return BridgeValues.as(values.get(index), Number.class, "index " + index).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return BridgeValues.as(values.get(index), Number.class, "index " + index).intValue();
    }

    @Override
    public String getString(int index) {
        return BridgeValues.as(values.get(index), String.class, "index " + index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return BridgeValues.as(values.get(index), ReadableArray.class, "index " + index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return BridgeValues.as(values.get(index), ReadableMap.class, "index " + index);
    }

    @Override
    public ReadableType getType(int index) {
        return BridgeValues.typeOf(values.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return BridgeValues.toArrayList(values);
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaOnlyArray && values.equals(((JavaOnlyArray) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Prints JSON-like text through BridgeValues.toJson, so an entry pushed with pushInt(2)
        // prints as [2]; React Native's JavaOnlyArray prints its backing list's own toString,
        // which gives [2.0].
        return BridgeValues.toJson(values);
    }
}
