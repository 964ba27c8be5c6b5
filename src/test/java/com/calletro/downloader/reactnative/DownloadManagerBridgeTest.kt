package com.calletro.downloader.reactnative

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.calletro.downloader.DownloaderService
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.RecordingPromise
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DownloadManagerBridgeTest {

    private val application = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(application)

    /** Media made for the check: two clips sent slowly enough to be seen in progress; other paths fail. */
    private val media = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                if (exchange.requestURI.path !in listOf("/one.mp4", "/two.mp4")) {
                    exchange.sendResponseHeaders(404, -1)
                    return@use
                }
                val chunk = ByteArray(16 * 1024) { it.toByte() }
                exchange.sendResponseHeaders(200, chunk.size * 32L)
                repeat(32) {
                    exchange.responseBody.write(chunk)
                    exchange.responseBody.flush()
                    Thread.sleep(40)
                }
            }
        }
        start()
    }
    private val base = "http://127.0.0.1:${media.address.port}"

    private var service: ServiceController<DownloaderService>? = null
    private var startId = 0

    init {
        AppContext.set(application)
        AppData.loadProperties(application)
        LocalStorage.init(SharedPreferencesRepository(application), SecureSharedPreferencesRepository(application))
        // The device is online: its network is validated, as DownloadManager requires.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        PluginManager.getInstance().configurationsJson = File(
            "stubs/data-server/zapp/accounts/calletro/apps/com.calletro/google_play/1.0.0/plugin_configurations/plugin_configurations.json"
        ).readText()
    }

    @After
    fun tearDown() {
        media.stop(0)
        DeviceEventManagerModule.clearEmittedEvents()
    }

    /** Runs the main looper and hands the intents sent to the download service to it, as Android would. */
    private fun pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        while (true) {
            val intent = shadowOf(application).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(DownloaderService::class.java).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        Thread.sleep(10)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            pump()
        }
    }

    private fun events(name: String, id: String) = DeviceEventManagerModule.getEmittedEvents()
        .filter { it.name == "OfflineContentModule:$name" && (it.data as ReadableMap).getString("identifier") == id }
        .map { it.data as ReadableMap }

    private fun lastState(id: String) = events("ItemStateChanged", id).lastOrNull()?.getString("state")

    private fun answer(call: (RecordingPromise) -> Unit): Any? {
        val promise = RecordingPromise().also(call)
        waitFor("the promise") { promise.settled }
        return promise.resolved ?: promise.rejection
    }

    private fun enqueue(bridge: DownloadManagerBridge, id: String, title: String, src: String) =
        answer {
            bridge.enqueue(JavaOnlyMap().apply { putString("id", id); putString("title", title); putString("src", src) }, it)
        }.toString()

    private fun notifications() =
        shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }

    @Test
    fun javaScriptDownloadsPausesResumesRemovesAndSeesFailures() {
        // The module reaches React Native through the plugin list.
        val packageName = PluginManager.getInstance().getPlugin("offline-content-button")!!.reactPackages.single()
        val bridge = (Class.forName(packageName).getDeclaredConstructor().newInstance() as ReactPackage)
            .createNativeModules(context).single() as DownloadManagerBridge
        bridge.initialize()

        assertEquals("""{"identifier":"one","state":"PREPARING"}""", enqueue(bridge, "one", "Clip one", "$base/one.mp4"))
        assertEquals("""{"identifier":"two","state":"PREPARING"}""", enqueue(bridge, "two", "Clip two", "$base/two.mp4"))

        waitFor("progress of one") { events("ItemProgressChanged", "one").any { it.getDouble("progress") > 0.1 } }
        val stateEvents = events("ItemStateChanged", "one").size
        bridge.pauseDownloads()
        waitFor("one paused") { events("ItemStateChanged", "one").size > stateEvents && lastState("one") == "PREPARING" }
        val paused = answer { bridge.getState("one", it) } as ReadableMap
        assertEquals("PREPARING", paused.getString("state"))
        assertTrue(paused.getDouble("progress") in 0.1..0.99)

        bridge.resumeDownloads()
        waitFor("both completed") { lastState("one") == "COMPLETED" && lastState("two") == "COMPLETED" }
        assertTrue(events("ItemProgressChanged", "two").isNotEmpty())
        assertEquals(
            """[{"identifier":"one","state":"COMPLETED","progress":1},{"identifier":"two","state":"COMPLETED","progress":1}]""",
            answer { bridge.getAllStates(it) }.toString()
        )
        assertTrue(notifications().containsAll(listOf("Clip one: Download completed", "Clip two: Download completed")))

        assertEquals("""{"identifier":"two","state":"NOT_EXISTS"}""", answer { bridge.cancel("two", it) }.toString())
        // Removing reports NOT_EXISTS with the progress, the removal itself without.
        waitFor("two removed") { events("ItemStateChanged", "two").any { !it.hasKey("progress") } }
        assertEquals("""[{"identifier":"one","state":"COMPLETED","progress":1}]""", answer { bridge.getAllStates(it) }.toString())

        enqueue(bridge, "gone", "Missing clip", "$base/missing.mp4")
        waitFor("the failure") { lastState("gone") == "ERROR" }
        assertEquals("ERROR", (answer { bridge.getState("gone", it) } as ReadableMap).getString("state"))
        assertTrue(notifications().contains("Missing clip: Download failed"))
    }
}
