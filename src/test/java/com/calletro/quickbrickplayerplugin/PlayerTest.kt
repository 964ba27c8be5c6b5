/*
 * Drives the default player through the same calls JavaScript makes, then reads back the outcome.
 * Each test uses CallsPlayer text commands ("view", "drop", "home", "return", module calls) to
 * create, update or remove the player view under TAG, or calls the native module directly. It then
 * checks the ExoPlayer behind that view and the events recorded by DeviceEventManagerModule. setUp
 * starts the data server, launches the app and asserts loading before it looks up the module
 * through the root view's current React context, which the !! operators require to exist. Most
 * checks wait through runUntil, because playback and events arrive only as the app's loop runs.
 */
package com.calletro.quickbrickplayerplugin

import android.app.Notification
import android.app.NotificationManager
import com.calletro.dataserver.DataServer
import com.calletro.quickbrickplayerplugin.playerexo.PlayerViewModel
import com.calletro.quickbrickplayerplugin.react.QuickBrickDefaultPlayerModule
import com.calletro.quickbrickplayerplugin.react.QuickBrickDefaultPlayerView
import com.calletro.reactnative.RecordingPromise
import com.calletro.start.CallsPlayer
import com.calletro.start.Launcher
import com.calletro.ui.MainActivity
import com.calletro.zapp.model.APAppMetaData
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerModule
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The player as JavaScript uses it: the app starts, the plugin list hands the player's package to
 * React Native, and the player view plays the media that the local data server serves (made at
 * build time, see build/android.sh).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Serves the stubs/data-server directory under the app's base host; started in setUp and
     * stopped after every test.
     */
    private lateinit var server: DataServer
    /**
     * Gives access to the activity's window and drives its lifecycle (pause, stop, start, resume)
     * in the foreground check.
     */
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * Runs the text commands that stand for JavaScript calls against this activity.
     */
    private lateinit var calls: CallsPlayer
    /**
     * The module instance JavaScript talks to; tests call pause, play, seekTo and the sleep timer
     * on it directly, always with TAG.
     */
    private lateinit var module: QuickBrickDefaultPlayerModule

    /**
     * Base URL of the served media; entry() and the side-loaded subtitles append paths to it, so
     * "hls/tone.aac" becomes ".../media/hls/tone.aac".
     */
    private val media = "https://${APAppMetaData.getBaseHost()}/media"

    @Before
    fun setUp() {
        Launcher.initialize()
        // The server gets the same host that media is built from, so every URL the tests pass to
        // the player points at this server.
        server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
        activity = Launcher.launch()
        // Asserted here so that a failed load stops the test before the !! lookups below.
        assertTrue(Launcher.awaitLoaded(activity.get()))
        calls = CallsPlayer(activity)
        module = CallsPlayer.findRoot(activity.get().window.decorView)!!.reactInstanceManager.currentReactContext!!
            .getNativeModule("QuickBrickDefaultPlayerModule") as QuickBrickDefaultPlayerModule
        // The recorded events are shared through static calls, so they are cleared to leave each
        // test with only the events it caused.
        DeviceEventManagerModule.clearEmittedEvents()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun playsPausesSeeksAndReportsItsEventsToJavaScript() {
        // A .aac entry with an explicit type; the next checks expect a progressive source for it,
        // not HLS.
        show(entry("hls/tone.aac", "audio/aac"))
        // Waits for both the onLoad event and actual playback, since either can come first.
        assertTrue(runUntil { "onLoad" in eventNames() && player().isPlaying })
        assertTrue(player().senderPluginAdapter.senderMediaSource is ProgressiveMediaSource)
        // The event carries the view tag as its target, which lets JavaScript tell which player
        // view it belongs to.
        assertEquals(TAG, events("onLoad").last().getInt("target"))

        module.pause(TAG)
        assertTrue(runUntil { "onPause" in eventNames() })
        // A pause through the module is reported with the reason "userRequest".
        assertEquals("userRequest", events("onPause").last().getString("reason"))
        assertFalse(player().playWhenReady)

        // The same entry sent again leaves the paused player as it is: not reloaded, not played.
        show(entry("hls/tone.aac", "audio/aac"))
        // The condition is never true, so this only runs the loop for 500 ms, giving a reload or
        // restart the time to happen before the check.
        Launcher.runUntil(500) { false }
        assertFalse(player().playWhenReady)

        module.seekTo(TAG, 4.0, 0.0)
        assertTrue(runUntil { "onSeek" in eventNames() })
        // single() also requires that exactly one seek was started, with the requested time of 4.0
        // carried through unchanged.
        assertEquals(4.0, events("onSeekStart").single().getDouble("seekTime"), 0.0)

        // Playback is resumed only while the app is in the foreground.
        activity.pause().stop()
        // The call is made while the activity is stopped; the check after 500 ms expects it to
        // have no effect.
        module.play(TAG)
        Launcher.runUntil(500) { false }
        assertFalse(player().playWhenReady)
        activity.start().resume()
        // Called again after resuming, because the call made in the background did not take effect
        // later.
        module.play(TAG)
        assertTrue(runUntil { player().isPlaying })
    }

    @Test
    fun hlsPlaylistWithAQueryStringIsLoadedAsHls() {
        // No type is given and the URL ends in the query string, so the player has to recognise
        // HLS from the path before "?token=abc".
        show(entry("hls/master.m3u8?token=abc", null))
        // The two text tracks come from the playlist itself here, not from side-loading.
        assertTrue(runUntil { tracks()?.getArray("textTracks")?.size() == 2 })
        assertTrue(player().senderPluginAdapter.senderMediaSource is HlsMediaSource)
        // Index 1 is the second text track, expected to be the German one.
        assertEquals("de", tracks()!!.getArray("textTracks")!!.getMap(1)!!.getString("language"))
        assertTrue(runUntil { player().isPlaying })
    }

    @Test
    fun listsAudioAndTextTracksAndSelectsOne() {
        // Subtitles of the entry, side-loaded.
        show(entry("hls/tone.aac", "audio/aac").dropLast(1) + """, "extensions": {"text_tracks": {"tracks": [
            {"source": "$media/hls/en.vtt", "language": "en", "label": "English"},
            {"source": "$media/hls/de.vtt", "language": "de", "label": "Deutsch"}]}}}""")
        assertTrue(runUntil { tracks()?.getArray("textTracks")?.size() == 2 })
        // The AAC file is expected to be reported with the MIME type "audio/mp4a-latm" as its
        // first audio track.
        assertEquals("audio/mp4a-latm", tracks()!!.getArray("audioTracks")!!.getMap(0)!!.getString("type"))
        val german = tracks()!!.getArray("textTracks")!!.getMap(1)!!
        assertEquals("de", german.getString("language"))

        // The track is selected by the id from the event, and the next event is expected to report
        // it as selected index 1.
        module.selectTextTrackById(TAG, german.getString("id"))
        assertTrue(runUntil { tracks()?.getInt("selectedTextTrack") == 1 })
    }

    @Test
    fun backgroundPlaybackStartsThePlayerServiceWithItsNotification() {
        show(entry("hls/tone.aac", "audio/aac"))
        // A second "view" command for the same TAG updates the props of the existing view and
        // leaves the playable item in place.
        calls.run("""view QuickBrickDefaultPlayer $TAG {"nowPlayingEnabled": true}""")
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The notification is matched by its title, which comes from the entry's "title" field
        // ("Entry " plus the path).
        assertTrue(runUntil { notifications.activeNotifications.any { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE) == "Entry hls/tone.aac" } })

        // The service keeps the player after the view is gone.
        val model = PlayerViewModel.getOrCreate()
        calls.run("drop $TAG")
        // Checked at once after the drop, with no waiting, so the player was never paused on the
        // way.
        assertTrue(model.playerLiveData.value!!.playWhenReady)

        // Stopped, the player pauses and the service ends with its notification.
        assertFalse(module.stopBackgroundPlayback()!!.playWhenReady)
        assertTrue(runUntil { notifications.activeNotifications.isEmpty() })
    }

    @Test
    fun backgroundPlaybackTurnedOffEndsThePlayerServiceSoThePlayerGoesWithItsView() {
        show(entry("hls/tone.aac", "audio/aac"))
        calls.run("""view QuickBrickDefaultPlayer $TAG {"nowPlayingEnabled": true}""")
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertTrue(runUntil { notifications.activeNotifications.isNotEmpty() })

        // Background playback is turned off before the drop, so dropping the view must also
        // release the player, seen below as a null value.
        calls.run("""view QuickBrickDefaultPlayer $TAG {"nowPlayingEnabled": false}""")
        val model = PlayerViewModel.getOrCreate()
        calls.run("drop $TAG")
        assertTrue(runUntil { model.playerLiveData.value == null })
        assertTrue(notifications.activeNotifications.isEmpty())
    }

    @Test
    fun pictureInPictureOnTogglePipAndOnLeavingTheAppUntilDisabledAndClosePipFinishes() {
        // The playable item and pipAllowed are set by one command.
        calls.run("""view QuickBrickDefaultPlayer $TAG {"playableItem": ${entry("hls/tone.aac", "audio/aac")}, "pipAllowed": true}""")
        calls.run("QuickBrickDefaultPlayerModule.togglePip [$TAG]")
        assertTrue(activity.get().isInPictureInPictureMode)
        calls.run("return")
        calls.run("home")
        // Toggling enters PiP, "return" leaves it, and "home" enters it again, so three PiP events
        // are expected in this order, counting only names that start with "onPiP".
        assertEquals(listOf("onPiPEnter", "onPiPExit", "onPiPEnter"), eventNames().filter { it.startsWith("onPiP") })
        calls.run("return")

        // After disablePiP, leaving the app with "home" must no longer enter PiP.
        calls.run("QuickBrickDefaultPlayerModule.disablePiP [$TAG]")
        calls.run("home")
        assertFalse(activity.get().isInPictureInPictureMode)
        calls.run("return")

        calls.run("""view QuickBrickDefaultPlayer $TAG {"pipAllowed": true}""")
        // Outside PiP, closePiP must not finish the activity; inside PiP (after the toggle below)
        // it must.
        calls.run("QuickBrickDefaultPlayerModule.closePiP [$TAG]")
        assertFalse(activity.get().isFinishing)
        calls.run("QuickBrickDefaultPlayerModule.togglePip [$TAG]")
        calls.run("QuickBrickDefaultPlayerModule.closePiP [$TAG]")
        assertTrue(activity.get().isFinishing)
    }

    @Test
    fun sleepTimerPausesPlaybackAndASecondStartReplacesTheFirst() {
        show(entry("hls/tone.aac", "audio/aac"))
        assertTrue(runUntil { player().isPlaying })

        // Times are in milliseconds since the epoch, the same unit as currentTimeMillis compared
        // against below.
        val now = System.currentTimeMillis().toDouble()
        module.startSleepTimer(TAG, now + 1000)
        // The second call replaces the first, so the end is expected to be now + 3000 and not now
        // + 1000.
        module.startSleepTimer(TAG, now + 3000)
        val end = RecordingPromise().also { module.getSleepTimerEnd(TAG, it) }
        // After 2 s the first end time has passed; playback that is still on shows that the first
        // timer was dropped.
        Launcher.runUntil(2000) { false }
        assertEquals(now + 3000, end.resolved)
        assertTrue(player().playWhenReady)

        assertTrue(runUntil { !player().playWhenReady })
        // The pause must not come before the second end time.
        assertTrue(System.currentTimeMillis() >= now + 3000)

        // Asked of a view that is gone, the promise is rejected (and the error still reaches React Native).
        calls.run("drop $TAG")
        val gone = RecordingPromise().also { module.getSleepTimerEnd(TAG, it) }
        // The rejection surfaces as an exception while the loop runs, not from the
        // getSleepTimerEnd call, so assertThrows wraps the runUntil call.
        assertThrows(IllegalViewOperationException::class.java) { Launcher.runUntil(100) { false } }
        // The rejection code is the module's name.
        assertEquals("QuickBrickDefaultPlayerModule", gone.code)
    }

    @Test
    fun entryWithoutSourceIsRejected() {
        // The entry's content has no "src", and the test expects the exception to come straight
        // out of the command call.
        val error = assertThrows(IllegalArgumentException::class.java) {
            show("""{"id": "none", "title": "No source", "content": {}}""")
        }
        assertEquals("null or empty src url passed to the player", error.message)
    }

    /**
     * Puts the entry JSON in the "playableItem" prop of a view command for TAG; sending it again
     * updates the same view.
     */
    private fun show(entry: String) = calls.run("view QuickBrickDefaultPlayer $TAG {\"playableItem\": $entry}")

    /**
     * Builds entry JSON; with a null type the "type" key is left out, e.g. entry("a.mp3", null)
     * gives {"id": "a.mp3", "title": "Entry a.mp3", "content": {"src": ".../media/a.mp3"}}.
     */
    private fun entry(path: String, type: String?) =
        """{"id": "$path", "title": "Entry $path", "content": {"src": "$media/$path"${type?.let { ", \"type\": \"$it\"" } ?: ""}}}"""

    /**
     * Resolves the native view by TAG through the UI manager and returns its player; the !!
     * operators throw if the React context or the player is absent.
     */
    private fun player() = (CallsPlayer.findRoot(activity.get().window.decorView)!!.reactInstanceManager.currentReactContext!!
        .getNativeModule(UIManagerModule::class.java)!!.nativeViewHierarchyManager.resolveView(TAG) as QuickBrickDefaultPlayerView).player!!

    /**
     * The payload of the latest track event, or null before any has arrived.
     */
    private fun tracks() = events("onTracksChanged").lastOrNull()

    private fun eventNames() = DeviceEventManagerModule.getEmittedEvents().map { it.name }

    private fun events(name: String) =
        DeviceEventManagerModule.getEmittedEvents().filter { it.name == name }.map { it.data as ReadableMap }

    /**
     * Waits up to 30 s for the condition; callers assert its Boolean result to be true.
     */
    private fun runUntil(condition: () -> Boolean) = Launcher.runUntil(30_000, condition)

    companion object {
        // The React view tag every command and module call in this test uses.
        private const val TAG = 7
    }
}
