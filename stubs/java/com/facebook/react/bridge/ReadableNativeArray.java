// Stand-in for React Native's ReadableNativeArray: the array type the bridge hands over; here kept in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {
    /** The elements; WritableNativeArray writes through it. */
    final JavaOnlyArray contents = new JavaOnlyArray();

    protected ReadableNativeArray() {
    }

    @Override
    public int size() {
        return contents.size();
    }

    @Override
    public boolean isNull(int index) {
        return contents.isNull(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return contents.getBoolean(index);
    }

    @Override
    public double getDouble(int index) {
        return contents.getDouble(index);
    }

    @Override
    public int getInt(int index) {
        return contents.getInt(index);
    }

    @Override
    public String getString(int index) {
        return contents.getString(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return contents.getArray(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return contents.getMap(index);
    }

    @Override
    public ReadableType getType(int index) {
        return contents.getType(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return contents.toArrayList();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReadableNativeArray && contents.equals(((ReadableNativeArray) other).contents);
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
