package com.calletro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the running build is a debug build, read once the application has loaded.
 */
public class APDebugUtil {
    /**
     * Reads false until OnApplicationLoaded runs.
     */
    private static boolean isInDebugMode = false;

    public static void OnApplicationLoaded(Context context) {
        // Taken from the installed app's debuggable flag.
        isInDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean getIsInDebugMode() {
        return isInDebugMode;
    }
}
