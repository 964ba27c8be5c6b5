/*
 * Drives the React Native OfflineContentModule inside a full app launch. Clips are enqueued,
 * paused, resumed, cancelled and failed while the test reads the events the module emits, the
 * promises it settles and the notifications it posts. A loopback HTTP server sends the clips
 * slowly so that a download can be caught in progress. A second test calls the download service's
 * foreground-notification builder directly with a download whose total is unknown.
 */
package com.calletro.downloader.reactnative

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import app.playback.DownloadMetadataParser
import com.calletro.dataserver.DataServer
import com.calletro.downloader.DownloaderService
import com.calletro.reactnative.RecordingPromise
import com.calletro.start.CallsPlayer
import com.calletro.start.Launcher
import com.calletro.zapp.model.APAppMetaData
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadProgress
import com.google.android.exoplayer2.offline.DownloadRequest
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadManagerBridgeTest {

    private val application = RuntimeEnvironment.getApplication()

    /** Media made for the check: two clips sent slowly enough to be seen in progress; other paths fail. */
    private val media = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // A single handler takes every path. Only /one.mp4 and /two.mp4 get content, matched on
        // the path alone, so a query such as "?four" still gets a clip.
        createContext("/") { exchange ->
            exchange.use {
                if (exchange.requestURI.path !in listOf("/one.mp4", "/two.mp4")) {
                    // A length of -1 sends the 404 with no body, and the download then ends in the
                    // ERROR state checked for "gone".
                    exchange.sendResponseHeaders(404, -1)
                    return@use
                }
                val chunk = ByteArray(16 * 1024) { it.toByte() }
                // Declares 32 chunks of 16 KiB, which is 524288 bytes. With a 40 ms pause per
                // chunk, one clip takes about 1.3 s to send.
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
    /**
     * Port 0 at creation let the system choose a free port, which is read back here.
     */
    private val base = "http://127.0.0.1:${media.address.port}"

    /**
     * Waits up to 30 seconds. A false result fails the test and names what it was waiting for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        assertTrue("Timed out waiting for $what", Launcher.runUntil(30_000, condition))

    /**
     * Keeps only events of the given kind, with the module's prefix, whose identifier matches the
     * id.
     */
    private fun events(name: String, id: String) = DeviceEventManagerModule.getEmittedEvents()
        .filter { it.name == "OfflineContentModule:$name" && (it.data as ReadableMap).getString("identifier") == id }
        .map { it.data as ReadableMap }

    private fun lastState(id: String) = events("ItemStateChanged", id).lastOrNull()?.getString("state")

    private fun answer(call: (RecordingPromise) -> Unit): Any? {
        val promise = RecordingPromise().also(call)
        // Waits until the promise resolves or rejects, then returns the value it carries.
        waitFor("the promise") { promise.settled }
        return promise.resolved ?: promise.rejection
    }

    private fun enqueue(bridge: DownloadManagerBridge, id: String, title: String, src: String) =
        answer {
            bridge.enqueue(JavaOnlyMap().apply { putString("id", id); putString("title", title); putString("src", src) }, it)
        }.toString()

    /**
     * Turns each notification into "big text: text", for example "Clip one: Download completed".
     */
    private fun notifications() =
        shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }

    @Test
    fun javaScriptDownloadsPausesResumesRemovesAndSeesFailures() {
        // The app starts; the plugin list that it loads hands the module to React Native.
        Launcher.initialize()
        // The data server only feeds the launch and is stopped once the app has loaded.
        val server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
        val activity = Launcher.launch().get()
        assertTrue(Launcher.awaitLoaded(activity))
        server.stop()
        val bridge = CallsPlayer.findRoot(activity.window.decorView)!!.reactInstanceManager.currentReactContext!!
            .getNativeModule("OfflineContentModule") as DownloadManagerBridge

        assertEquals("""{"identifier":"one","state":"PREPARING"}""", enqueue(bridge, "one", "Clip one", "$base/one.mp4"))
        assertEquals("""{"identifier":"two","state":"PREPARING"}""", enqueue(bridge, "two", "Clip two", "$base/two.mp4"))

        waitFor("progress of one") { events("ItemProgressChanged", "one").any { it.getDouble("progress") > 0.1 } }
        // Counting first makes the pause wait need a new state event, not an earlier PREPARING
        // one.
        val stateEvents = events("ItemStateChanged", "one").size
        bridge.pauseDownloads()
        // A paused download reports PREPARING, the same state as one that was just queued.
        waitFor("one paused") { events("ItemStateChanged", "one").size > stateEvents && lastState("one") == "PREPARING" }
        val paused = answer { bridge.getState("one", it) } as ReadableMap
        assertEquals("PREPARING", paused.getString("state"))
        // Progress between 10% and 99% shows the download stopped partway and kept its bytes.
        assertTrue(paused.getDouble("progress") in 0.1..0.99)

        bridge.resumeDownloads()
        waitFor("both completed") { lastState("one") == "COMPLETED" && lastState("two") == "COMPLETED" }
        assertTrue(events("ItemProgressChanged", "two").isNotEmpty())
        assertEquals(
            """[{"identifier":"one","state":"COMPLETED","progress":1},{"identifier":"two","state":"COMPLETED","progress":1}]""",
            answer { bridge.getAllStates(it) }.toString()
        )
        assertTrue(notifications().containsAll(listOf("Clip one: Download completed", "Clip two: Download completed")))

        // The cancel promise resolves NOT_EXISTS at once, and the removal finishes later.
        assertEquals("""{"identifier":"two","state":"NOT_EXISTS"}""", answer { bridge.cancel("two", it) }.toString())
        // Removing reports NOT_EXISTS with the progress, the removal itself without.
        waitFor("two removed") { events("ItemStateChanged", "two").any { !it.hasKey("progress") } }
        assertEquals("""[{"identifier":"one","state":"COMPLETED","progress":1}]""", answer { bridge.getAllStates(it) }.toString())

        // Cancel on the progress notification removes the downloads that it lists, in progress or
        // queued, also two of one title.
        enqueue(bridge, "three", "Clip three", "$base/two.mp4")
        // Shares its title with "three" and gets a distinct URL through the query, so the
        // notification lists two entries of one title.
        enqueue(bridge, "four", "Clip three", "$base/one.mp4?four")
        // Takes the first active notification that has exactly one action titled Cancel.
        // singleOrNull yields null when there are none or several.
        val cancel = { application.getSystemService(NotificationManager::class.java).activeNotifications.firstNotNullOfOrNull { n -> n.notification.actions?.singleOrNull { it.title == "Cancel" } }?.actionIntent }
        // The action's intent lists the ids it cancels in DOWNLOAD_ID. Waiting for "four" there
        // makes sure both new downloads are covered before the intent is sent.
        waitFor("four in the notification") { cancel()?.let { shadowOf(it).savedIntent.getStringExtra("DOWNLOAD_ID") }.orEmpty().contains("four") }
        cancel()!!.send()
        waitFor("three and four removed") { listOf("three", "four").all { id -> events("ItemStateChanged", id).any { !it.hasKey("progress") } } }

        enqueue(bridge, "gone", "Missing clip", "$base/missing.mp4")
        waitFor("the failure") { lastState("gone") == "ERROR" }
        assertEquals("ERROR", (answer { bridge.getState("gone", it) } as ReadableMap).getString("state"))
        assertTrue(notifications().contains("Missing clip: Download failed"))
    }

    @Test
    fun progressNotificationShowsNoTotalThatItCannotEstimate() {
        Launcher.initialize()
        // Robolectric creates the service, and the builder is then called on it directly.
        val service = Robolectric.buildService(DownloaderService::class.java).create().get()
        // Unknown length, and bytes but no share done yet (a segmented stream before its first segment ends).
        val request = DownloadRequest.Builder("clip", Uri.parse("$base/one.mp4"))
            .setData(DownloadMetadataParser.serialize(mapOf("id" to "clip", "title" to "Clip"))).build()
        // The length is unset and 1 MiB (1 shl 20 bytes) is done at 0%, so neither the length nor
        // the share can give a total.
        val download = Download(request, Download.STATE_DOWNLOADING, 0, 0, C.LENGTH_UNSET.toLong(), 0, 0,
            DownloadProgress().apply { bytesDownloaded = 1L shl 20; percentDownloaded = 0f })
        // Called through reflection with access forced, passing the download list and an int.
        val notification = DownloaderService::class.java.getDeclaredMethod("getForegroundNotification", MutableList::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(service, mutableListOf(download), 0) as Notification
        // The big text holds the title alone, with no size or total added.
        assertEquals("Clip", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
    }
}
