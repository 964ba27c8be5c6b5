package com.calletro.reactnative;

import android.content.Context;

import com.calletro.util.OSUtil;

/**
 * Resolves AppDataProvider's "colors": the app's colour resource of that name as #AARRGGBB, null
 * when there is none.
 */
public class ColorsResolver {

    public static String get(Context context, String key) {
        int id = OSUtil.getColorResourceIdentifier(key);
        // An id of 0 means the app has no colour resource of that name.
        if (id == 0) {
            return null;
        }
        // %08X keeps the alpha and any leading zeros, e.g. opaque red gives #FFFF0000.
        return String.format("#%08X", context.getColor(id));
    }
}
