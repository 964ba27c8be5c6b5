package com.calletro.reactnative

import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.ContainersUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * React Native module giving JS the plugin list under the name "PluginManagerBridge".
 */
class ReactNativePluginManagerBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String = NAME

    /**
     * JS method - resolves the plugins of the list as an array of {identifier, name, type}.
     */
    @ReactMethod
    fun getPlugins(promise: Promise) {
        // pluginsMap holds a list for each key, and flatten joins the lists into one array in map
        // order.
        val plugins = PluginManager.getInstance().pluginsMap.values.flatten()
            .map { mapOf("identifier" to it.identifier, "name" to it.name, "type" to it.type.toString()) }
        promise.resolve(ContainersUtil.toRN(plugins))
    }

    companion object {
        private const val NAME = "PluginManagerBridge"
    }
}
