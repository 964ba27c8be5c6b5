package com.calletro.util;

import android.app.Application;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;

/**
 * Starts the error monitoring plugins of the plugin list, first of all plugins, so that they see
 * what fails after them.
 */
public class ErrorMonitoringUtil {
    private static final String TAG = "ErrorMonitoringUtil";

    public static void initPlugins(Application application) {
        // Lists only the plugins of type ERROR_MONITORING that the manager has already initiated,
        // logging each by its identifier.
        for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ERROR_MONITORING)) {
            APLogger.info(TAG, "Error monitoring plugin " + plugin.getPlugin().identifier + " started");
        }
    }
}
