// Stand-in for React Native's Callback: a JavaScript function a @ReactMethod can call back once.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
