/*
 * Implements GenericPluginI; setPluginModel accepts a nullable Plugin and ignores it.
 */
package com.calletro.ima

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin

class QuickBrickGoogleIMA : GenericPluginI {
    override fun setPluginModel(plugin: Plugin?) {
    }
}
