/*
 * Reads and writes string values in one private SharedPreferences file, looked up through
 * AppContext on each call.
 */
package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preferences file, reached through the application context.
 */
public class PreferenceUtil {
    private static final String PREFERENCES_NAME = "calletro_preferences";
    private static final PreferenceUtil instance = new PreferenceUtil();

    public static PreferenceUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return AppContext.get().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringPref(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void setStringPref(String key, String value) {
        // apply writes to disk in the background, while reads see the new value in memory right
        // away.
        preferences().edit().putString(key, value).apply();
    }
}
