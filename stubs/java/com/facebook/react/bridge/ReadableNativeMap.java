// Stand-in for React Native's ReadableNativeMap: the map type the bridge hands over; here kept in Java (insertion order).
package com.facebook.react.bridge;

public class ReadableNativeMap extends JavaOnlyMap {
    protected ReadableNativeMap() {
    }
}
