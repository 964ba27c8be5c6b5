// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to a ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** The activity last resumed on the context, or null. */
    public final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
