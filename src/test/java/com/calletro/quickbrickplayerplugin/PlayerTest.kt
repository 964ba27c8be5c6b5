package com.calletro.quickbrickplayerplugin

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.calletro.quickbrickplayerplugin.playerexo.PlayerService
import com.calletro.quickbrickplayerplugin.playerexo.PlayerViewModel
import com.calletro.quickbrickplayerplugin.playerexo.utility.NotificationMediaControlsHelper
import com.calletro.quickbrickplayerplugin.react.QuickBrickDefaultPlayerModule
import com.calletro.quickbrickplayerplugin.react.QuickBrickDefaultPlayerView
import com.calletro.reactnative.RecordingPromise
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.ReactNativePackagesUtils
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.lang.reflect.InvocationTargetException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The player as JavaScript uses it: the player plugin's React package gives the view manager and
 * the module; the view plays entries from a local server and sends its events to JavaScript.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private lateinit var activity: ActivityController<AppCompatActivity>
    private lateinit var react: ReactApplicationContext
    private lateinit var manager: ViewManager<*, *>
    private lateinit var module: QuickBrickDefaultPlayerModule
    private lateinit var view: QuickBrickDefaultPlayerView

    private val files = mapOf(
        "/tone.wav" to wav(seconds = 30),
        "/en.vtt" to vtt("Hello"),
        "/fr.vtt" to vtt("Bonjour"),
        "/live/master.m3u8" to """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",URI="subs_en.m3u8"
            #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="Deutsch",LANGUAGE="de",URI="subs_de.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS="mp4a.40.2",SUBTITLES="subs"
            audio.m3u8
        """.trimIndent().toByteArray(),
        "/live/audio.m3u8" to playlist("tone.aac"),
        "/live/tone.aac" to adts(seconds = 10),
        "/live/subs_en.m3u8" to playlist("en.vtt"),
        "/live/subs_de.m3u8" to playlist("en.vtt"),
        "/live/en.vtt" to vtt("Hello"),
    )

    @Before
    fun setUp() {
        // The view asks for a new layout after each one: frames come once in 16 ms, as on a device.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        AppContext.set(application)
        AppData.loadProperties(application)
        PluginManager.getInstance().configurationsJson = PLUGINS
        LocalStorage.init(SharedPreferencesRepository(application), SecureSharedPreferencesRepository(application))
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = files[exchange.requestURI.path]
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }

        activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup()
        val packages = ReactNativePackagesUtils().apply { inject(PluginManager.getInstance()) }.getPackagesFromPluginConfiguration()
        val instance = ReactInstanceManager.builder().setApplication(application).addPackages(packages).build()
        instance.onHostResume(activity.get())
        instance.createReactContextInBackground()
        react = instance.currentReactContext as ReactApplicationContext
        manager = react.viewManagers.single { it.name == "QuickBrickDefaultPlayer" }
        module = react.getNativeModule("QuickBrickDefaultPlayerModule") as QuickBrickDefaultPlayerModule

        view = (manager as ViewManager<QuickBrickDefaultPlayerView, *>).createView(ThemedReactContext(react, activity.get()))
        view.id = TAG
        activity.get().setContentView(view)
        react.getNativeModule(UIManagerModule::class.java)!!.nativeViewHierarchyManager.addView(TAG, view)
        DeviceEventManagerModule.clearEmittedEvents()
    }

    @After
    fun tearDown() {
        (manager as ViewManager<QuickBrickDefaultPlayerView, *>).onDropViewInstance(view)
        idle()
        server.stop(0)
        DeviceEventManagerModule.clearEmittedEvents()
    }

    @Test
    fun playsPausesSeeksAndReportsItsEventsToJavaScript() {
        prop("playableItem", entry("/tone.wav", type = "audio/wav"))

        assertTrue(runUntil { "onResume" in eventNames() && player().isPlaying })
        val load = events("onLoad").last()
        assertEquals(30.0, load.getDouble("duration"), 0.01)
        assertEquals(TAG, load.getInt("target"))

        module.pause(TAG)
        assertTrue(runUntil { "onPause" in eventNames() })
        assertEquals("userRequest", events("onPause").last().getString("reason"))
        assertFalse(player().playWhenReady)

        module.seekTo(TAG, 4.0, 0.0)
        assertTrue(runUntil { "onSeek" in eventNames() })
        assertEquals(4.0, events("onSeekStart").single().getDouble("seekTime"), 0.0)
        assertEquals(4.0, events("onSeek").single().getDouble("currentTime"), 0.0)

        // Playback is resumed only while the app is in the foreground.
        activity.pause().stop()
        module.play(TAG)
        runFor(500)
        assertFalse(player().playWhenReady)
        activity.start().resume()
        module.play(TAG)
        assertTrue(runUntil { player().isPlaying })
    }

    @Test
    fun listsAudioAndTextTracksAndSelectsOne() {
        prop("playableItem", entry("/tone.wav", type = "audio/wav", textTracks = listOf("en" to "/en.vtt", "fr" to "/fr.vtt")))
        assertTrue(runUntil { tracks()?.getArray("textTracks")?.size() == 2 })
        val tracks = tracks()!!
        assertEquals("audio/raw", tracks.getArray("audioTracks")!!.getMap(0)!!.getString("type"))
        val french = tracks.getArray("textTracks")!!.getMap(1)!!
        assertEquals("fr", french.getString("language"))

        module.selectTextTrackById(TAG, french.getString("id"))
        assertTrue(runUntil { tracks()?.getInt("selectedTextTrack") == 1 })
        assertEquals(1, player().tracksState.textSelection)
    }

    @Test
    fun entryWithoutSourceIsRejected() {
        val noSource = entry("/tone.wav").apply { putMap("content", JavaOnlyMap()) }

        val error = assertThrows(InvocationTargetException::class.java) { prop("playableItem", noSource) }.targetException
        assertEquals(IllegalArgumentException::class.java, error.javaClass)
        assertEquals("null or empty src url passed to the player", error.message)
    }

    private fun player() = view.player!!

    private fun tracks() = events("onTracksChanged").lastOrNull()

    private fun eventNames() = DeviceEventManagerModule.getEmittedEvents().map { it.name }

    private fun events(name: String) =
        DeviceEventManagerModule.getEmittedEvents().filter { it.name == name }.map { it.data as ReadableMap }

    /** Sets a prop of the player view, as React Native does for JavaScript. */
    private fun prop(name: String, value: Any, idle: Boolean = true) {
        manager.javaClass.methods.single { it.getAnnotation(ReactProp::class.java)?.name == name }.invoke(manager, view, value)
        if (idle) idle()
    }

    private fun entry(path: String, type: String? = null, textTracks: List<Pair<String, String>> = emptyList()) = JavaOnlyMap().apply {
        putString("id", path)
        putString("title", "Entry $path")
        putMap("content", JavaOnlyMap().apply {
            putString("src", url(path))
            type?.let { putString("type", it) }
        })
        putMap("extensions", JavaOnlyMap().apply {
            putMap("text_tracks", JavaOnlyMap().apply {
                putArray("tracks", JavaOnlyArray().apply {
                    textTracks.forEach { (language, file) ->
                        pushMap(JavaOnlyMap().apply {
                            putString("source", url(file))
                            putString("language", language)
                            putString("label", language)
                        })
                    }
                })
            })
        })
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun runFor(millis: Long) = repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }

    /** Lets the app run (its clock moving with it) until the condition holds, at most 20 s of real time. */
    private fun runUntil(condition: () -> Boolean): Boolean {
        val end = System.nanoTime() + 20_000_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return true
            Thread.sleep(2)
        }
        return false
    }

    companion object {
        private const val TAG = 7

        /** Its audio has no decoder here, so the player's own clock plays it, in step with the test's time. */
        private const val HLS = "/live/master.m3u8?token=abc"
        private const val PLUGINS = """[{"plugin": {"name": "Player", "identifier": "QuickBrickPlayerPlugin", "type": "player",
            "react_native": true, "api": {"class_name": "com.calletro.quickbrickplayerplugin.QuickBrickPlayerPlugin",
            "react_packages": ["com.calletro.quickbrickplayerplugin.react.QuickBrickPlayerReactPackage"]}},
            "configuration_json": {"stop_playback_on_task_removal": "true"}}]"""

        /** Silence: 16-bit mono PCM at 8 kHz in a WAV file. */
        fun wav(seconds: Int): ByteArray {
            val data = 8000 * 2 * seconds
            return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray())
                putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
                put("data".toByteArray()); putInt(data)
            }.array()
        }

        /** AAC frames (ADTS, 44.1 kHz mono), their content silence or not: it is not decoded. */
        fun adts(seconds: Int): ByteArray {
            val frame = 7 + 8
            val header = intArrayOf(0xFF, 0xF1, 0x50, 0x40 or (frame shr 11), (frame shr 3) and 0xFF, ((frame and 7) shl 5) or 0x1F, 0xFC)
            val one = header.map { it.toByte() }.toByteArray() + ByteArray(frame - 7)
            return (0 until seconds * 44100 / 1024).flatMap { one.asList() }.toByteArray()
        }

        fun vtt(text: String) = "WEBVTT\n\n00:00.000 --> 00:05.000\n$text\n".toByteArray()

        fun playlist(segment: String) =
            "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-VERSION:3\n#EXTINF:10.0,\n$segment\n#EXT-X-ENDLIST\n".toByteArray()
    }
}
