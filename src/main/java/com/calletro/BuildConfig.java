package com.calletro;

import com.calletro.util.AppData;

/**
 * Build-time constants of the app.
 */
public final class BuildConfig {
    /**
     * The store this build is published in.
     */
    public static final AppData.ApplicationStore STORE = AppData.ApplicationStore.android;
}
