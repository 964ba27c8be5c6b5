package com.calletro.firebasepushpluginandroid;

public final class FirebasePushInitializer {
    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void initialize() {
    }
}
