// Stand-in for Google Cast's OptionsProvider: the app's class, named by the manifest meta-data
// com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME, that gives the Cast options.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Lacks the Cast framework's getAdditionalSessionProviders.
 */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
}
