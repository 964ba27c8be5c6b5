// Stand-in for React Native's BaseJavaModule: base of Java native modules, with empty lifecycle hooks.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    /** Constants exported to JavaScript with the module; null when there are none. */
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }
}
