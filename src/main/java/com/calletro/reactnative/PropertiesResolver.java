package com.calletro.reactnative;

import android.content.Context;

import com.calletro.util.AppData;

/**
 * Resolves AppDataProvider's "properties": the app's properties (calletro.properties and those
 * set at run time).
 */
public class PropertiesResolver {

    public static String get(Context context, String key) {
        // The key is passed as is, with no prefix or namespace.
        return AppData.getProperty(key);
    }
}
