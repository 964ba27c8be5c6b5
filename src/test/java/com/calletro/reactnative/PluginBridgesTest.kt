package com.calletro.reactnative

import org.robolectric.RuntimeEnvironment
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppData
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginBridgesTest {

    class TestPromise : Promise {
        var result: Any? = null
        override fun resolve(value: Any?) { result = value }
        override fun reject(code: String, message: String) { result = "$code: $message" }
        override fun reject(code: String, throwable: Throwable) = reject(code, throwable.toString())
        override fun reject(code: String, message: String, throwable: Throwable) = reject(code, message)
        override fun reject(throwable: Throwable) = reject("", throwable.toString())
    }

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    @Test
    fun javaScriptReadsPluginListAndConfiguration() {
        AppData.loadProperties(context)
        PluginManager.getInstance().configurationsJson = """[
            {"plugin": {"identifier": "agent", "name": "Agent", "type": "analytics"},
             "configuration_json": {"enabled": "true", "limit": 5, "label": "x", "rules": [{"a": [1, null]}]}},
            {"plugin": {"identifier": "bad", "name": "Bad", "type": "nothing"}}
        ]"""

        val list = TestPromise().also { ReactNativePluginManagerBridge(context).getPlugins(it) }
        assertEquals("""[{"identifier":"agent","name":"Agent","type":"ANALYTICS"}]""", list.result.toString())

        val bridge = ReactNativePluginBridge(context)
        val configuration = TestPromise().also { bridge.getPluginConfiguration("agent", it) }
        assertEquals(mapOf("enabled" to true, "limit" to 5.0, "label" to "x", "rules" to listOf(mapOf("a" to listOf(1.0, null)))),
            (configuration.result as ReadableMap).toHashMap())
        val missing = TestPromise().also { bridge.getPluginConfiguration("none", it) }
        assertEquals("PluginBridge: Plugin none does not exist", missing.result)
    }
}
