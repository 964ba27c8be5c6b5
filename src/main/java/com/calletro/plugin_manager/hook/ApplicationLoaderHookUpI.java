package com.calletro.plugin_manager.hook;

import android.content.Context;

import java.util.Map;

/**
 * A plugin that takes part in the application loading: executeOnStartup runs while the app loads,
 * executeOnApplicationReady once it is ready. Each tells its listener when it has finished.
 */
public interface ApplicationLoaderHookUpI {
    /**
     * A raw Map, so nothing here types its keys or values.
     */
    void setPluginConfigurationParams(Map params);

    void executeOnApplicationReady(Context context, HookListener listener);

    /**
     * Every path must end in onHookFinished, or the loading does not go on.
     */
    void executeOnStartup(Context context, HookListener listener);
}
