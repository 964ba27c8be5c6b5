/*
 * Passes each analytics event to the base agent, then emits it to React Native JS on a channel
 * named after the plugin identifier. The React context lives in the companion, so every instance
 * shares it, and events reach JS only after it is set. setPluginModel re-enables the proxy;
 * disable stops base logging and JS forwarding alike.
 */
package com.calletro.analytics.react

import com.calletro.analytics.BaseAnalyticsAgent
import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.delayedplugin.DelayedPlugin
import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.util.APLogger
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.TreeMap

class ReactAnalyticsAgent : BaseAnalyticsAgent(), GenericPluginI, DelayedPlugin {

    /**
     * Stays null until setPluginModel runs.
     */
    private var pluginId: String? = null
    private var enabled = true

    companion object {
        private const val TAG: String = "ReactAnalyticsAgent"
        private var reactContext: ReactApplicationContext? = null

        @JvmStatic
        fun setReactContext(reactContext: ReactApplicationContext?) {
            Companion.reactContext = reactContext
        }

        @JvmStatic
        fun getReactContext(): ReactApplicationContext? {
            return reactContext
        }
    }

    override fun disable(): Boolean {
        enabled = false
        APLogger.debug(TAG, "Native proxy for plugin $pluginId was disabled")
        return true
    }

    override fun setPluginModel(plugin: Plugin) {
        enabled = true
        pluginId = plugin.identifier
        APLogger.debug(TAG, "Initialized native proxy for plugin $pluginId")
    }

    override fun logEvent(eventName: String) {
        if (!enabled) return
        super.logEvent(eventName)
        sendEventToRN(eventName, null)
    }

    override fun logEvent(eventName: String, params: TreeMap<String, String>) {
        if (!enabled) return
        super.logEvent(eventName, params)
        sendEventToRN(eventName, params)
    }

    // Forwards the event to the JS side of the plugin, if a React context is available
    private fun sendEventToRN(eventName: String, params: TreeMap<String, String>?) {
        reactContext?.let {
            // For eventName "login" logged without params, the map holds event="login" and
            // data=null.
            val map = mapOf("event" to eventName, "data" to params)
            val event = ContainersUtil.toRN(map)

            // Because pluginId is interpolated, plugin "ga" emits on "analytics:ga:logEvent";
            // before setPluginModel the channel reads "analytics:null:logEvent".
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("analytics:$pluginId:logEvent", event)
        }
    }
}
