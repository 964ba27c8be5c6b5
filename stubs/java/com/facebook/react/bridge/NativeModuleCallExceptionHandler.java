// Stand-in for React Native's NativeModuleCallExceptionHandler: what the app does with an exception that JavaScript or a native module throws.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
