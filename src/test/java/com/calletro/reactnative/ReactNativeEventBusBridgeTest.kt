/*
 * Exercises the bridge between the native EventBus and JavaScript in both directions. A JavaScript
 * subscription has an id and maps a source to event types; matching native events are emitted
 * through DeviceEventManagerModule under that id. postEvent turns a JavaScript map into a native
 * event delivered to @Subscribe methods registered for its source. Tests idle the main looper
 * before checking, and tearDown invalidates the bridge and clears the recorded events shared
 * across tests.
 */
package com.calletro.reactnative

import android.os.Looper
import app.metrics.StartupTracker
import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.Subscribe
import com.calletro.eventbus.subscribeObject
import com.calletro.eventbus.unsubscribeObject
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReactNativeEventBusBridgeTest {

    /**
     * Created and initialized for every test, since JUnit makes a new instance of the class for
     * each test.
     */
    private val bridge = ReactNativeEventBusBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .apply { initialize() }

    @After
    fun tearDown() {
        bridge.invalidate()
        DeviceEventManagerModule.clearEmittedEvents()
    }

    /**
     * Runs everything queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a subscription as {source: [types]}, e.g. subscription("js", "ping") gives {"js":
     * ["ping"]}.
     */
    private fun subscription(source: String, vararg types: String) =
        JavaOnlyMap().apply { putArray(source, JavaOnlyArray().apply { types.forEach { pushString(it) } }) }

    /**
     * Builds a JavaScript event; a null type leaves out the "type" key, so a missing type can be
     * tested. The data can be a map, a string or null.
     */
    private fun jsEvent(type: String?, source: String, data: Any?) = JavaOnlyMap().apply {
        type?.let { putString("type", it) }
        putString("source", source)
        when (data) {
            is ReadableMap -> putMap("data", data)
            is String -> putString("data", data)
            else -> putNull("data")
        }
    }

    /**
     * A native subscriber whose method names no event, so it is matched by the payload type of its
     * Event parameter.
     */
    class MilestoneReceiver {
        val milestones = mutableListOf<Event<StartupTracker.Milestone>>()

        @Subscribe
        fun onMilestone(event: Event<StartupTracker.Milestone>) {
            milestones.add(event)
        }
    }

    @Test
    fun javaScriptSubscriberReceivesNativeEventWithPayload() {
        val subscribed = RecordingPromise()
        // A subscription resolves with its own id.
        bridge.subscribe("js-1", subscription("StartupTracker", "StartupTracker.Milestone"), subscribed)
        assertEquals("js-1", subscribed.resolved)
        val receiver = MilestoneReceiver()
        // Registered on the "StartupTracker" source, the same source the JavaScript subscription
        // names.
        EventBus.instance.subscribeObject(receiver, "StartupTracker")

        StartupTracker.onMilestone("app_presented", mapOf("screen" to "home"), 1234)
        idle()
        // Unsubscribed right away, because the bus is a shared instance that outlives this test.
        EventBus.instance.unsubscribeObject(receiver, "StartupTracker")

        // A native method taking an Event, with no event name, listens to its payload's type.
        assertEquals("app_presented", receiver.milestones.single().value.id)

        // Emitted under the subscription id as the event name, with the type, source and data
        // inside the map.
        val emitted = DeviceEventManagerModule.getEmittedEvents().single { it.name == "js-1" }
        val event = emitted.data as ReadableMap
        assertEquals("StartupTracker.Milestone", event.getString("type"))
        assertEquals("StartupTracker", event.getString("source"))
        val payload = event.getMap("data")!!
        assertEquals("app_presented", payload.getString("id"))
        // The milestone's own data map sits one level down, inside the payload's "data".
        assertEquals("home", payload.getMap("data")!!.getString("screen"))
        // The timestamp 1234 arrives as a double.
        assertEquals(1234.0, payload.getDouble("timestamp"), 0.0)
    }

    /**
     * Target type for the "note" payload; the test posts count as 3.0 and expects to read it back
     * as the Int 3.
     */
    class Note(val text: String = "", val count: Int = 0)

    class NativeReceiver {
        val notes = mutableListOf<Note>()
        val lines = mutableListOf<Event<String>>()

        /**
         * Subscribes by event name and takes the payload itself, not the Event wrapper.
         */
        @Subscribe(event = "note")
        fun onNote(note: Note) {
            notes.add(note)
        }

        /**
         * Takes the Event wrapper, which also carries the source the event came from.
         */
        @Subscribe(event = "console.line")
        fun onLine(event: Event<String>) {
            lines.add(event)
        }
    }

    @Test
    fun nativeSubscribeMethodReceivesJavaScriptEvent() {
        val receiver = NativeReceiver()
        EventBus.instance.subscribeObject(receiver, "js")
        // try/finally removes the receiver from the shared bus even when an assertion fails.
        try {
            val posted = RecordingPromise()
            bridge.postEvent(jsEvent("note", "js", JavaOnlyMap().apply {
                putString("text", "hello")
                putDouble("count", 3.0)
            }), posted)
            bridge.postEvent(jsEvent("console.line", "js", "storage.local.list"), RecordingPromise())
            // Comes from another source, so the receiver, registered for "js" only, must not get
            // it; notes.single() checks this.
            bridge.postEvent(jsEvent("note", "other source", null), RecordingPromise())
            idle()

            // postEvent resolves with true.
            assertEquals(true, posted.resolved)
            val note = receiver.notes.single()
            assertEquals("hello", note.text)
            assertEquals(3, note.count)
            assertEquals("storage.local.list", receiver.lines.single().value)
            // The source of a JavaScript event is the one given in its map.
            assertEquals("js", receiver.lines.single().source)
        } finally {
            EventBus.instance.unsubscribeObject(receiver, "js")
        }
    }

    @Test
    fun subscriptionErrorsRejectAndUnsubscribeStopsDelivery() {
        val missingType = RecordingPromise()
        bridge.postEvent(jsEvent(null, "js", "x"), missingType)
        // An event with no type is rejected with a NullPointerException.
        assertTrue(missingType.rejection is NullPointerException)

        bridge.subscribe("js-2", subscription("js", "ping"), RecordingPromise())
        val repeated = RecordingPromise()
        // Reusing an id is rejected even when the types differ.
        bridge.subscribe("js-2", subscription("js", "pong"), repeated)
        assertEquals("Subscription js-2 already exist", repeated.rejectionMessage)

        val unsubscribed = RecordingPromise()
        bridge.unsubscribe("js-2", unsubscribed)
        assertEquals(true, unsubscribed.resolved)
        bridge.postEvent(jsEvent("ping", "js", "after"), RecordingPromise())
        idle()
        // The recording is empty, so after unsubscribing nothing was emitted under any name for
        // the posted "ping".
        assertTrue(DeviceEventManagerModule.getEmittedEvents().isEmpty())

        val unknown = RecordingPromise()
        bridge.unsubscribe("js-2", unknown)
        // Unsubscribing an id a second time is rejected with a message naming it.
        assertEquals("Subscription js-2 does not exist", unknown.rejectionMessage)
    }
}
