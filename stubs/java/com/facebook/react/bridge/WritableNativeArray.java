// Stand-in for React Native's WritableNativeArray: an array built in Java to send to JavaScript.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
    public WritableNativeArray() {
    }

    @Override
    public void pushNull() {
        contents.pushNull();
    }

    @Override
    public void pushBoolean(boolean value) {
        contents.pushBoolean(value);
    }

    @Override
    public void pushDouble(double value) {
        contents.pushDouble(value);
    }

    @Override
    public void pushInt(int value) {
        contents.pushInt(value);
    }

    @Override
    public void pushString(String value) {
        contents.pushString(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        contents.pushArray(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        contents.pushMap(map);
    }
}
