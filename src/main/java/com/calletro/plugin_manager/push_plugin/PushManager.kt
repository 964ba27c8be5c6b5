/*
 * Asking for the initiated push plugins makes the plugin manager create each one on first use; the
 * loop itself only logs them.
 */
package com.calletro.plugin_manager.push_plugin

import android.content.Context
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APLogger

/**
 * Starts the push provider plugins of the plugin list.
 */
object PushManager {
    private const val TAG = "PushManager"

    @JvmStatic
    fun initPushProviders(context: Context) {
        // The plugin manager caches instances by identifier, so repeated calls create nothing new.
        PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).forEach {
            APLogger.info(TAG, "Push provider ${it.plugin.identifier} started")
        }
    }
}
