// Stand-in for React Native's WritableNativeArray: an array built in Java to send to JavaScript.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
    public WritableNativeArray() {
    }
}
