/*
 * Plugin entry point registered under PluginId. The plugin manager passes it its model through
 * setPluginModel. The static helpers look the initiated plugin up by that id and return its
 * configuration or instance, or null when either is missing or of another type.
 */
package com.calletro.quickbrickplayerplugin

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

class QuickBrickPlayerPlugin : GenericPluginI {

    var plugin: Plugin? = null

    companion object {
        const val PluginId = "QuickBrickPlayerPlugin"

        @JvmStatic
        fun getConfiguration(): Map<String, String>? =
            PluginManager.getInstance().getInitiatedPlugin(PluginId)?.plugin?.configuration

        @JvmStatic
        fun getInstance(): QuickBrickPlayerPlugin? =
            PluginManager.getInstance().getInitiatedPlugin(PluginId)?.instance as? QuickBrickPlayerPlugin
    }

    override fun setPluginModel(pluginModel: Plugin?) {
        plugin = pluginModel
    }
}
