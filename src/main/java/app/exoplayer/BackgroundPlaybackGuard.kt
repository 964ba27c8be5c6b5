/*
 * Keeps ExoPlayer from starting playback on TV devices while the hosting activity is paused. The
 * guard registers itself as a lifecycle observer on the activity reached through the React view's
 * context. ON_PAUSE clears the shared playbackAllowed flag on TV, and ON_RESUME sets it again. On
 * TV, wrapPlayer returns a delegating player that checks that flag before any play request, so
 * only calls made through the wrapped player are gated. Off TV, attach and detach do nothing and
 * the player is returned unwrapped.
 */
package app.exoplayer

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.ExoPlayer

class BackgroundPlaybackGuard : LifecycleObserver {

    /**
     * Read by the wrapper on every play request and written only by the lifecycle callbacks; it
     * starts true, so playback is allowed until the first pause.
     */
    var playbackAllowed: Boolean = true

    fun attachToActivity(view: View) {
        if (OSUtil.isTv()) {
            findActivity(view)?.let { activity ->
                activity.runOnUiThread {
                    // Posted to the UI thread because androidx LifecycleRegistry requires
                    // main-thread calls; an observer added to an already resumed activity is
                    // brought up to that state and receives ON_RESUME.
                    addLifecycleObserver(activity, this)
                }
            }
        }
    }

    fun detachFromActivity(view: View) {
        if (OSUtil.isTv()) {
            findActivity(view)?.let { activity ->
                activity.runOnUiThread {
                    removeLifecycleObserver(activity, this)
                }
            }
        }
    }

    fun findActivity(view: View): AppCompatActivity? {
        // The view must belong to a ThemedReactContext; any other context type makes this cast
        // throw ClassCastException.
        val reactContext = view.context as ThemedReactContext
        // Yields null when there is no current activity or it is not an AppCompatActivity, and
        // attach and detach then do nothing.
        return (reactContext.currentActivity as? AppCompatActivity)
    }

    fun wrapPlayer(player: ExoPlayer): ExoPlayer = if (OSUtil.isTv()) BackgroundGatedPlayer(player, this) else player

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onApplicationPause() {
        // For TV we should not play video when the app is in the background
        playbackAllowed = !OSUtil.isTv()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onApplicationResume() {
        playbackAllowed = true
    }

    companion object {
        // Forwards everything to the wrapped player but drops play requests while playback is not allowed
        private class BackgroundGatedPlayer(
            private val player: ExoPlayer,
            private val guard: BackgroundPlaybackGuard
        ) : ExoPlayer by player {
            override fun play() {
                if (guard.playbackAllowed) {
                    player.play()
                } else {
                    APLogger.info("PlayerExo", "Not allowed to resume playback since app is in the background.")
                }
            }

            /**
             * Both play() and setPlayWhenReady are overridden because either can start playback;
             * a pause request through setPlayWhenReady(false) always passes.
             */
            override fun setPlayWhenReady(playWhenReady: Boolean) {
                // Example: with playback not allowed, setPlayWhenReady(false) still goes through,
                // so a background pause works, while setPlayWhenReady(true) is logged and dropped.
                if (guard.playbackAllowed || !playWhenReady) {
                    player.playWhenReady = playWhenReady
                } else {
                    APLogger.info("PlayerExo", "Not allowed to resume playback since app is in the background.")
                }
            }
        }

        private fun addLifecycleObserver(activity: AppCompatActivity, observer: BackgroundPlaybackGuard) {
            activity.lifecycle.addObserver(observer)
        }

        private fun removeLifecycleObserver(activity: AppCompatActivity, observer: BackgroundPlaybackGuard) {
            activity.lifecycle.removeObserver(observer)
        }
    }
}
