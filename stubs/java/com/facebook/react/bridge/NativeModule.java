// Stand-in for React Native's NativeModule: a Java module that JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called once after the React instance holding the module is set up. */
    void initialize();

    /** Called once when the React instance holding the module is torn down. */
    void invalidate();
}
