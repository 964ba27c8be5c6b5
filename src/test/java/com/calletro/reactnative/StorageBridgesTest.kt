/*
 * Checks what the session and local storage bridges return when values are written and read by key
 * and optional namespace, and which storage events reach JavaScript through the event-bus bridge.
 * The bridges are created in the property initializers, and LocalStorage is initialized in the
 * init block that runs after them. tearDown invalidates the event bridge and clears the recorded
 * events shared across tests.
 */
package com.calletro.reactnative

import android.os.Looper
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorageBridgesTest {

    private val application = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(application)
    private val events = ReactNativeEventBusBridge(context).apply { initialize() }
    private val session = ReactNativeSessionStorageBridge(context)
    private val local = ReactNativeLocalStorageBridge(context)

    init {
        LocalStorage.init(SharedPreferencesRepository(application), SecureSharedPreferencesRepository(application))
    }

    @After
    fun tearDown() {
        events.invalidate()
        DeviceEventManagerModule.clearEmittedEvents()
    }

    /**
     * Reads resolved right after the call, without idling or waiting, so it relies on the bridge
     * resolving before it returns.
     */
    private fun answer(call: (RecordingPromise) -> Unit) = RecordingPromise().also(call).resolved

    /** Subscribes JavaScript to the storage events of the storage, and gives the data they emit. */
    private fun storageEvents(storage: String): () -> List<ReadableMap> {
        val types = JavaOnlyArray().apply {
            listOf("KeyChanged", "KeyRemoved", "NamespaceRemoved").forEach { pushString("com.calletro.storage.api.events.$it") }
        }
        // The subscription id is the storage name, and the source is "StorageEvents/" followed by
        // it.
        events.subscribe(storage, JavaOnlyMap().apply { putArray("StorageEvents/$storage", types) }, RecordingPromise())
        // The returned function idles the looper each time it is called, so it gives the events up
        // to that moment.
        return {
            shadowOf(Looper.getMainLooper()).idle()
            DeviceEventManagerModule.getEmittedEvents().filter { it.name == storage }.map { it.data as ReadableMap }
        }
    }

    @Test
    fun valuesReadBackPerStorageAndChangesEmitStorageEvents() {
        // Both subscriptions are made before any write, so every change is seen.
        val localEvents = storageEvents("local")
        val sessionEvents = storageEvents("session")

        answer { session.set("token", "s1", null, it) }
        answer { local.set("token", "l1", "app", it) }
        answer { local.setSecure("token", "x1", null, it) }

        assertEquals("s1", answer { session.get("token", null, it) })
        assertEquals("l1", answer { local.get("token", "app", it) })
        assertEquals("x1", answer { local.getSecure("token", null, it) })
        // The same key without a namespace is a separate entry and reads as null.
        assertNull(answer { local.get("token", null, it) })
        assertNull(answer { session.get("missing", "app", it) })

        // single() shows that the local storage emitted one event, for set, and none for
        // setSecure.
        val changed = localEvents().single()
        assertEquals("com.calletro.storage.api.events.KeyChanged", changed.getString("type"))
        val payload = changed.getMap("data")!!
        // The payload holds the key, namespace, storage name and new value.
        assertEquals(listOf("token", "app", "local", "l1"), listOf("key", "namespace", "storage", "value").map { payload.getString(it) })
        // The session write emits on the session subscription with its value.
        assertEquals("s1", sessionEvents().single().getMap("data")!!.getString("value"))
    }

    @Test
    fun localRemovalsPostOnlyWhatWasThere() {
        val localEvents = storageEvents("local")
        answer { local.set("a", "1", "ns", it) }
        answer { local.set("b", "2", "ns", it) }

        // Setting null removes the key; the expected events show it posts KeyRemoved.
        answer { local.set("a", null, "ns", it) }
        answer { local.remove("missing", "ns", it) }
        // A key that is missing, or one asked for in the wrong namespace, is not removed and posts
        // nothing.
        answer { local.remove("b", "other", it) }

        assertNull(answer { local.get("a", "ns", it) })
        // A namespace reads back as a map of its keys and values.
        assertEquals(mapOf("b" to "2"), (answer { local.getNamespace("ns", it) } as ReadableMap).toHashMap())
        // An unknown namespace reads as null, not as an empty map.
        assertNull(answer { local.getNamespace("nothing", it) })
        assertEquals(listOf("ns"), (answer { local.getNamespaces(it) } as ReadableArray).toArrayList())
        // Two KeyChanged for the two sets, then one KeyRemoved for the null set; the two removals
        // of absent keys add nothing.
        assertEquals(
            listOf("KeyChanged", "KeyChanged", "KeyRemoved"),
            localEvents().map { it.getString("type")!!.substringAfterLast('.') }
        )
    }
}
