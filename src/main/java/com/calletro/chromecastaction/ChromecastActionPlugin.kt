/*
 * Keeps the plugin model handed over through setPluginModel and answers lookups against its
 * configuration; getInstance finds the instance that the plugin manager created under PluginId.
 */
package com.calletro.chromecastaction

import com.calletro.app.APProperties
import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

/**
 * The chromecast action plugin of the plugin list; its configuration names the Cast receiver
 * application.
 */
class ChromecastActionPlugin : GenericPluginI {

    private var plugin: Plugin? = null

    companion object {
        const val PluginId = "chromecast_action"

        @JvmStatic
        fun getInstance(): ChromecastActionPlugin? =
            PluginManager.getInstance().getInitiatedPlugin(PluginId)?.instance as? ChromecastActionPlugin
    }

    override fun setPluginModel(plugin: Plugin) {
        this.plugin = plugin
    }

    /**
     * Null until setPluginModel has run, or when the configuration lacks the key.
     */
    fun receiverApplicationId(): String? = plugin?.configuration?.get(APProperties.CHROMECAST_APP_ID)
}
