/*
 * Serves as the plugin entry for the Bitly link handler; it keeps no state and only offers a
 * static lookup of the initiated plugin by its id.
 */
package com.calletro.deeplink.bitly

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

class BitlyHandler : GenericPluginI {

    companion object {
        const val PluginId = "zapp-universal-links-bitly"
        const val TAG = "BitlyUrlHandler"

        @JvmStatic
        fun getPlugin() = PluginManager.getInstance().getInitiatedPlugin(PluginId)
    }

    override fun setPluginModel(plugin: Plugin) {
        // Nothing to set up; the configuration is read by BitlyRouterActivity
    }
}
