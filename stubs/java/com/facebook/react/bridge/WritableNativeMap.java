// Stand-in for React Native's WritableNativeMap: a map built in Java to send to JavaScript.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    public WritableNativeMap() {
    }
}
