package com.calletro.reactnative

import com.calletro.analytics.react.ReactAnalyticsAgent
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.reactnative.utils.StringMapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import org.json.JSONArray
import org.json.JSONObject

/**
 * React Native module giving JS a plugin's configuration under the name "PluginBridge".
 */
class ReactNativePluginBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    init {
        // The analytics agents that stand for JS plugins send their events through this context.
        ReactAnalyticsAgent.setReactContext(context)
    }

    override fun getName(): String = NAME

    /**
     * JS method - resolves the configuration of the plugin [identifier], each value in its real
     * type (see [StringMapper]); rejects when the plugin list has no such plugin.
     */
    @ReactMethod
    fun getPluginConfiguration(identifier: String, promise: Promise) {
        val plugin = PluginManager.getInstance().getPlugin(identifier)
        if (plugin == null) {
            promise.reject(NAME, "Plugin $identifier does not exist")
            return
        }
        // Each value is typed by StringMapper first. Only the JSON objects and arrays it returns
        // are unpacked, and toContainer recurses into their nested values.
        promise.resolve(ContainersUtil.toRN(plugin.configuration.mapValues { toContainer(StringMapper.getRealTypeFromString(it.value)) }))
    }

    // JSON objects and arrays become the maps and lists that ContainersUtil converts
    private fun toContainer(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toContainer(value.opt(it)) }
        is JSONArray -> (0 until value.length()).map { toContainer(value.opt(it)) }
        // JSONObject.NULL is a sentinel object, not null. Mapping it to null keeps it from going
        // to JavaScript as an object.
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        private const val NAME = "PluginBridge"
    }
}
