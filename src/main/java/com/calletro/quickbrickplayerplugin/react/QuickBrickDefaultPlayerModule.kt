/*
 * Lets React Native JavaScript control native player views and the shared background player. Most
 * methods pass a view tag to withView, which queues a block on the UIManagerModule. That block
 * resolves the tag on the UI thread and hands the view to the action only if it is a
 * QuickBrickDefaultPlayerView. Actions then call the view or its nullable player, and do nothing
 * when the player is null. Durations arrive from JavaScript in seconds and are converted by
 * toMillis; only getSleepTimerEnd answers through a promise.
 */
package com.calletro.quickbrickplayerplugin.react

import android.os.Build
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.playerexo.PlayerViewModel
import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerModule

open class QuickBrickDefaultPlayerModule(
        private val context: ReactApplicationContext
) : ReactContextBaseJavaModule(context) {

    companion object FactoryMethods {
        private const val TAG = "QuickBrickDefaultPlayerModule"

        /**
         * Truncates toward zero, so 2.5 gives 2500 and 0.0015 gives 1; negative seconds give
         * negative milliseconds.
         */
        fun toMillis(seconds: Double): Long = (seconds * 1000).toLong()
    }

    /**
     * TAG is also the name JavaScript uses to reach this module, and it serves as the log tag and
     * the promise rejection code.
     */
    override fun getName(): String = TAG

    /**
     * Runs the action on the UI thread once the view tag is resolved. If the view is not of the
     * requested class, the action is skipped; a given promise is then rejected, as it is when the
     * tag resolves to no view.
     */
    private fun <T: Any> withView(viewTag: Int, viewClass: Class<T>, promise: Promise? = null, function: (t: T) -> Unit) {
        // If the UIManagerModule is absent, nothing is queued, so the action never runs and any
        // promise is left unsettled.
        val uiManager = context.getNativeModule(UIManagerModule::class.java)
        // The block runs later on the UI thread, so callers return before the action runs and
        // never see its exceptions.
        uiManager?.addUIBlock { nativeViewHierarchyManager ->
            try {
                val view = nativeViewHierarchyManager.resolveView(viewTag)
                if (viewClass.isInstance(view)) {
                    @Suppress("UNCHECKED_CAST")
                    function(view as T)
                } else {
                    promise?.reject(TAG, "View $viewTag is not a ${viewClass.simpleName}")
                }
            }
            catch (e: IllegalViewOperationException) {
                APLogger.error(TAG, "Error while trying to resolve view or apply action", e)
                promise?.reject(TAG, e)
                throw e //rethrow exception
            }
        }
    }

    @ReactMethod
    fun play(viewTag: Int) {
        // The foreground check happens when the call arrives, before the block is queued, not when
        // the view is resolved.
        if (QuickBrickDefaultPlayerManager.isAppInForeground(context)) {
            withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
                it.play()
            }
        } else APLogger.info(TAG, "Ignoring request to resume playback in background mode")
    }

    @ReactMethod
    fun pause(viewTag: Int) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.pause()
        }
    }

    @ReactMethod
    fun rewind(viewTag: Int, seconds: Double) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) { player ->
            player.player?.rw(toMillis(seconds))
        }
    }

    @ReactMethod
    fun forward(viewTag: Int, seconds: Double) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.player?.ff(toMillis(seconds))
        }
    }

    @ReactMethod
    fun seekTo(viewTag: Int, seconds: Double, d1: Double) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) { player ->
            player.player?.seekTo(toMillis(seconds))
        }
    }

    @ReactMethod
    fun getSleepTimerEnd(viewTag: Int, promise: Promise) {
        // If the view cannot be resolved or is not a player view, the promise is rejected. If the
        // view has no player, it resolves with null.
        withView(viewTag, QuickBrickDefaultPlayerView::class.java, promise) { player ->
            promise.resolve(player.player?.getSleepTimerEnd())
        }
    }

    @ReactMethod
    fun selectTextTrackById(viewTag: Int, trackId: String?) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.player?.selectTextTrackById(trackId)
        }
    }

    @ReactMethod
    fun startSleepTimer(viewTag: Int, time: Double) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.player?.startSleepTimer(time)
        }
    }

    @ReactMethod
    fun cancelSleepTimer(viewTag: Int) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.player?.cancelSleepTimer()
        }
    }

    @ReactMethod
    fun selectAudioTrackById(viewTag: Int, trackId: String) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.player?.selectAudioTrackById(trackId)
        }
    }

    @ReactMethod
    fun stopBackgroundPlayback(): IPlayer? {
        // This needs no view tag; it stops whatever player the shared view model currently holds,
        // and does nothing if none is set.
        val vm = PlayerViewModel.getOrCreate()
        val player = vm.playerLiveData.value
        player?.apply {
            // The stop is queued rather than run here, so the player is returned before it has
            // stopped.
            context.runOnUiQueueThread {
                stop()
            }
        }
        return player
    }

    @ReactMethod
    fun togglePip(viewTag: Int) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
           // Picture-in-picture needs API 26 or later; on older devices the resolved view is left
           // untouched.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               it.enterPiPIfNecessary()
           }
        }
    }

    @ReactMethod
    fun disablePiP(viewTag: Int) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) {
            it.setPiPAllowed(false)
        }
    }

    @ReactMethod
    fun closePiP(viewTag: Int) {
        withView(viewTag, QuickBrickDefaultPlayerView::class.java) { view ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && view.isPlayerInPipState) {
                context.currentActivity?.finish()
            }
        }
    }

}
