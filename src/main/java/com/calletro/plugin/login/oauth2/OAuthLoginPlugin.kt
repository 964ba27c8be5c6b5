/*
 * A login plugin whose model setter ignores the given plugin and keeps no state.
 */
package com.calletro.plugin.login.oauth2

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin

class OAuthLoginPlugin : GenericPluginI {
    override fun setPluginModel(plugin: Plugin) {
        // nop
    }

    companion object
}
