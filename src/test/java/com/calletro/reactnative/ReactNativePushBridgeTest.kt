/*
 * Tests ReactNativePushBridge's tag calls against the push provider named in the plugin
 * configuration, and a push broadcast that reaches JavaScript through the event-bus bridge. setUp
 * sets the app context and loads the app properties before the bridge is created. call idles the
 * main looper after each call, so work posted there is done before the promise is read.
 */
package com.calletro.reactnative

import android.content.Intent
import android.os.Looper
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReactNativePushBridgeTest {
    private lateinit var bridge: ReactNativePushBridge

    @Before
    fun setUp() {
        AppContext.set(RuntimeEnvironment.getApplication())
        AppData.loadProperties(RuntimeEnvironment.getApplication())
        bridge = ReactNativePushBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    }

    /**
     * Builds a JavaScript string array from the given tags; with none it is empty.
     */
    private fun tags(vararg tags: String) = JavaOnlyArray().apply { tags.forEach { pushString(it) } }

    private fun call(method: (RecordingPromise) -> Unit) = RecordingPromise().also {
        method(it)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registersReadsAndUnregistersTagsOnThePushProvider() {
        // The provider is named by its class in "api.class_name" of a plugin of type
        // push_provider.
        PluginManager.getInstance().configurationsJson = """[{"plugin":{"identifier":"firebase_push","name":"Firebase","type":"push_provider",
            "api":{"class_name":"com.calletro.firebasepushpluginandroid.FirebasePushProvider"}}}]"""

        assertEquals(true, call { bridge.registerTags(tags("news", "sport"), it) }.resolved)
        // Tags are read back in the order they were registered.
        assertEquals(listOf("news", "sport"), (call { bridge.getRegisteredTags(it) }.resolved as ReadableArray).toArrayList())
        // Unregistering one tag leaves the others.
        assertEquals(true, call { bridge.unregisterTags(tags("news"), it) }.resolved)
        assertEquals(listOf("sport"), (call { bridge.getRegisteredTags(it) }.resolved as ReadableArray).toArrayList())
        assertEquals(true, call { bridge.unregisterAllTags(it) }.resolved)
        // No tags left: removing all of them is the empty-list error
        assertEquals("error_remove_tags", call { bridge.unregisterAllTags(it) }.code)
    }

    @Test
    fun rejectsWithoutPushProviderOrTags() {
        // An empty list, so no push provider is configured.
        PluginManager.getInstance().configurationsJson = "[]"

        assertEquals("error_get_tags", call { bridge.getRegisteredTags(it) }.code)
        assertEquals("error_add_tags", call { bridge.registerTags(tags("news"), it) }.code)
        // An empty tag list is rejected with the same code as a missing provider.
        assertEquals("error_add_tags", call { bridge.registerTags(tags(), it) }.code)
    }

    @Test
    fun messageHandedToThePushProviderReachesJavaScriptAsAnEvent() {
        val app = RuntimeEnvironment.getApplication()
        // A separate event-bus bridge is used so JavaScript can subscribe to push events.
        val events = ReactNativeEventBusBridge(ReactApplicationContext(app)).apply { initialize() }
        // Subscribes the id "push" to "message" events from the "FirebasePush" source.
        events.subscribe("push", JavaOnlyMap().apply { putArray("FirebasePush", tags("message")) }, RecordingPromise())

        // A broadcast with the message-receive action, limited to the app's package, stands for an
        // incoming push; its "title" extra must arrive as the event data.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).putExtra("title", "Kick-off"))
        shadowOf(Looper.getMainLooper()).idle()

        val event = DeviceEventManagerModule.getEmittedEvents().single { it.name == "push" }.data as ReadableMap
        assertEquals("message", event.getString("type"))
        assertEquals("Kick-off", event.getMap("data")!!.getString("title"))
        // Invalidated and cleared at the end, as the recording is shared with other tests.
        events.invalidate()
        DeviceEventManagerModule.clearEmittedEvents()
    }
}
