package com.calletro.util;

import android.content.Context;

/**
 * The application context, set once at start-up (SDKInitializer) and reached from code that has
 * no context of its own.
 */
public class AppContext {
    private static Context context;

    /**
     * Null until set is called. OSUtil methods that read it then fail with NullPointerException.
     */
    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        AppContext.context = context;
    }
}
