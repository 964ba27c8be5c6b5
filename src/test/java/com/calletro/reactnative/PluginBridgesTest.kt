/*
 * Sets a plugin configuration list on the PluginManager singleton and reads it back through the
 * two JavaScript bridges. ReactNativePluginManagerBridge lists plugins, while
 * ReactNativePluginBridge returns one plugin's configuration_json converted to a ReadableMap, or
 * rejects for an unknown identifier.
 */
package com.calletro.reactnative

import org.robolectric.RuntimeEnvironment
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppData
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginBridgesTest {

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    @Test
    fun javaScriptReadsPluginListAndConfiguration() {
        AppData.loadProperties(context)
        // The second plugin has the type "nothing" and no configuration_json; the expected list
        // holds only the first, so it is left out.
        PluginManager.getInstance().configurationsJson = """[
            {"plugin": {"identifier": "agent", "name": "Agent", "type": "analytics"},
             "configuration_json": {"enabled": "true", "limit": 5, "label": "x", "rules": [{"a": [1, null]}]}},
            {"plugin": {"identifier": "bad", "name": "Bad", "type": "nothing"}}
        ]"""

        val list = RecordingPromise().also { ReactNativePluginManagerBridge(context).getPlugins(it) }
        // The plugin type is listed in upper case, "analytics" becoming "ANALYTICS".
        assertEquals("""[{"identifier":"agent","name":"Agent","type":"ANALYTICS"}]""", list.resolved.toString())

        val bridge = ReactNativePluginBridge(context)
        val configuration = RecordingPromise().also { bridge.getPluginConfiguration("agent", it) }
        // The conversion is traced in the expected map: the string "true" becomes Boolean true,
        // the number 5 becomes 5.0, and a nested array keeps its null.
        assertEquals(mapOf("enabled" to true, "limit" to 5.0, "label" to "x", "rules" to listOf(mapOf("a" to listOf(1.0, null)))),
            (configuration.resolved as ReadableMap).toHashMap())
        val missing = RecordingPromise().also { bridge.getPluginConfiguration("none", it) }
        // An unknown identifier rejects with a message that names it.
        assertEquals("Plugin none does not exist", missing.rejectionMessage)
    }
}
