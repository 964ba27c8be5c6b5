// Stand-in for React Native's WritableNativeMap: a map built in Java to send to JavaScript.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    public WritableNativeMap() {
    }

    @Override
    public void putNull(String key) {
        contents.putNull(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        contents.putBoolean(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        contents.putDouble(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        contents.putInt(key, value);
    }

    @Override
    public void putString(String key, String value) {
        contents.putString(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        contents.putArray(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        contents.putMap(key, value);
    }
}
