/*
 * Each prop setter passes its value straight to the view, except nowPlayingEnabled, which goes to
 * the view's player. When React Native drops a view, onDetachedFromRN tears it down.
 * isAppInForeground asks the current activity's lifecycle whether the app is shown.
 */
package com.calletro.quickbrickplayerplugin.react

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * Hands the player view to React Native as the "QuickBrickDefaultPlayer" component and sets its
 * props. A dropped view is torn down.
 */
class QuickBrickDefaultPlayerManager(reactContext: ReactApplicationContext) :
    ViewManager<QuickBrickDefaultPlayerView, ReactShadowNode<*>>() {

    override fun getName(): String = "QuickBrickDefaultPlayer"

    /**
     * A new view is created for each React component instance, using the themed context.
     */
    override fun createViewInstance(reactContext: ThemedReactContext) = QuickBrickDefaultPlayerView(reactContext)

    override fun onDropViewInstance(view: QuickBrickDefaultPlayerView) {
        view.onDetachedFromRN()
    }

    @ReactProp(name = "playableItem")
    fun setPlayableItem(view: QuickBrickDefaultPlayerView, item: ReadableMap) = view.setPlayableItem(item)

    @ReactProp(name = "inline")
    fun setInline(view: QuickBrickDefaultPlayerView, inline: Boolean) = view.setInline(inline)

    @ReactProp(name = "pipAllowed")
    fun setPiPAllowed(view: QuickBrickDefaultPlayerView, allowed: Boolean) = view.setPiPAllowed(allowed)

    @ReactProp(name = "resizeMode")
    fun setResizeMode(view: QuickBrickDefaultPlayerView, resizeMode: Int) = view.setResizeMode(resizeMode)

    @ReactProp(name = "videoRate")
    fun setVideoRate(view: QuickBrickDefaultPlayerView, rate: Float) = view.setVideoRate(rate)

    /**
     * Background playback: the player service with the media notification.
     */
    @ReactProp(name = "nowPlayingEnabled")
    fun setNowPlayingEnabled(view: QuickBrickDefaultPlayerView, enabled: Boolean) {
        // With no player yet, the setting is ignored here and not kept for later.
        view.player?.enableNowPlaying(enabled)
    }

    companion object {
        /**
         * True while the app's activity is at least started (shown).
         */
        fun isAppInForeground(context: ReactApplicationContext): Boolean =
            (context.currentActivity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
    }
}
