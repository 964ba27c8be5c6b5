// Stand-in for React Native's ReadableNativeArray: the array type the bridge hands over; here kept in Java.
package com.facebook.react.bridge;

public class ReadableNativeArray extends JavaOnlyArray {
    protected ReadableNativeArray() {
    }
}
