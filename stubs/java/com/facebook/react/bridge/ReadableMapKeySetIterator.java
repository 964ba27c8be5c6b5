// Stand-in for React Native's ReadableMapKeySetIterator: walks the keys of a ReadableMap in order.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
