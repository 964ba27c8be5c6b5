/*
 * Turns player callbacks into React Native device events. Each event method builds a WritableMap
 * of its values and hands it to sendEvent. sendEvent stamps the player view's id as "target" and
 * emits the map under the event's enum name through the RCTDeviceEventEmitter of the view's
 * context. Positions and durations come in as milliseconds and go out as seconds through
 * seconds(). The setters and getPlayerView are left to implementations, and getPlayerView must
 * return a view whose context is a ReactContext, or the cast in sendEvent throws a
 * ClassCastException.
 */
package com.calletro.quickbrickplayerplugin.react

import android.view.View
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.calletro.reactnative.utils.obj2rn.ReactNativeSerializer
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Divides by 1000.0 rather than 1000 so fractions survive: 1500 ms gives 1.5, where Long division
 * would give 1.
 */
private fun seconds(millis: Long): Double = millis / 1000.0

/**
 * A player view of React Native: its props, and the player's events sent to JavaScript. Each
 * event carries the view's tag as "target"; times are in seconds.
 */
interface QuickBrickPlayer : IPlayer.CombinedEventListener {
    fun setInline(value: Boolean)

    fun setPiPAllowed(value: Boolean)

    fun setPlayableItem(source: ReadableMap)

    fun enterPiPIfNecessary()

    fun getPlayerView(): View

    /**
     * A null data gets a fresh empty map, so events with no values, such as onEnd and
     * onReadyForDisplay, still carry the target. A given map is written into directly, and any
     * "target" key it already holds is overwritten.
     */
    fun sendEvent(event: VideoPlayerEvent, data: WritableMap?) {
        val view = getPlayerView()
        val map = data ?: Arguments.createMap()
        map.putInt("target", view.id)
        (view.context as ReactContext)
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(event.name, map)
    }

    /**
     * naturalSize is a nested map of width and height. The variants array goes out as
     * "videoTracks" and subs as "textTracks", the same keys that onTracksChanged uses.
     */
    fun onLoad(
        duration: Long,
        position: Long,
        seekable: Long,
        width: Int,
        height: Int,
        audio: WritableArray,
        variants: WritableArray,
        subs: WritableArray,
        isLive: Boolean,
    ) = sendEvent(VideoPlayerEvent.onLoad, Arguments.createMap().apply {
        putDouble("duration", seconds(duration))
        putDouble("currentTime", seconds(position))
        putDouble("seekableDuration", seconds(seekable))
        putMap("naturalSize", Arguments.createMap().apply {
            putInt("width", width)
            putInt("height", height)
        })
        putArray("audioTracks", audio)
        putArray("videoTracks", variants)
        putArray("textTracks", subs)
        putBoolean("isLive", isLive)
    })

    /**
     * buffered goes out as playableDuration: position 12000 and buffered 30000 give currentTime
     * 12.0 and playableDuration 30.0.
     */
    fun onProgressChange(position: Long, buffered: Long, seekable: Long, duration: Long, isLive: Boolean) =
        sendEvent(VideoPlayerEvent.onProgress, Arguments.createMap().apply {
            putDouble("currentTime", seconds(position))
            putDouble("playableDuration", seconds(buffered))
            putDouble("seekableDuration", seconds(seekable))
            putDouble("duration", seconds(duration))
            putBoolean("isLive", isLive)
        })

    fun onBuffer(position: Long, buffering: Boolean) = sendEvent(VideoPlayerEvent.onBuffer, Arguments.createMap().apply {
        putDouble("currentTime", seconds(position))
        putBoolean("isBuffering", buffering)
    })

    /**
     * errorException is the throwable's toString(), which is its class name and message, not a
     * stack trace.
     */
    fun onError(text: String, error: Throwable) = sendEvent(VideoPlayerEvent.onError, Arguments.createMap().apply {
        putString("errorString", text)
        putString("errorException", error.toString())
    })

    fun onEnd() = sendEvent(VideoPlayerEvent.onEnd, null)

    /**
     * onResume and onPause share one payload shape through sendPlayWhenReady and differ only in
     * the event name.
     */
    fun onResume(position: Long, reason: String) = sendPlayWhenReady(VideoPlayerEvent.onResume, position, reason)

    fun onPause(position: Long, reason: String) = sendPlayWhenReady(VideoPlayerEvent.onPause, position, reason)

    private fun sendPlayWhenReady(event: VideoPlayerEvent, position: Long, reason: String) =
        sendEvent(event, Arguments.createMap().apply {
            putDouble("currentTime", seconds(position))
            putString("reason", reason)
        })

    /**
     * The three selections are passed through unchanged as ints next to the track arrays, so their
     * meaning is set by the caller.
     */
    fun onTracksChanged(
        audio: WritableArray,
        variants: WritableArray,
        subs: WritableArray,
        audioSelection: Int,
        textSelection: Int,
        videoSelection: Int,
        isAd: Boolean,
    ) = sendEvent(VideoPlayerEvent.onTracksChanged, Arguments.createMap().apply {
        putArray("audioTracks", audio)
        putArray("videoTracks", variants)
        putArray("textTracks", subs)
        putInt("selectedAudioTrack", audioSelection)
        putInt("selectedTextTrack", textSelection)
        putInt("selectedVideoTrack", videoSelection)
        putBoolean("isAd", isAd)
    })

    /**
     * The Float rate is widened to Double for the map; 1.25f becomes exactly 1.25.
     */
    fun onPlaybackRateChange(rate: Float) = sendEvent(VideoPlayerEvent.onPlaybackRateChange, Arguments.createMap().apply {
        putDouble("playbackRate", rate.toDouble())
    })

    fun onReadyForDisplay() = sendEvent(VideoPlayerEvent.onReadyForDisplay, null)

    fun onPlaybackStalled(position: Long) = sendEvent(VideoPlayerEvent.onPlaybackStalled, Arguments.createMap().apply {
        putDouble("currentTime", seconds(position))
    })

    /**
     * from becomes currentTime and to becomes seekTime, so JavaScript sees both where the seek
     * started and where it is going.
     */
    override fun onSeekStarted(from: Long, to: Long, duration: Long, seekable: Long, isLive: Boolean) =
        sendEvent(VideoPlayerEvent.onSeekStart, Arguments.createMap().apply {
            putDouble("currentTime", seconds(from))
            putDouble("seekTime", seconds(to))
            putDouble("duration", seconds(duration))
            putDouble("seekableDuration", seconds(seekable))
            putBoolean("isLive", isLive)
        })

    override fun sendSeekProcessed(position: Long, duration: Long, seekable: Long, isLive: Boolean) =
        sendEvent(VideoPlayerEvent.onSeek, Arguments.createMap().apply {
            putDouble("currentTime", seconds(position))
            putDouble("duration", seconds(duration))
            putDouble("seekableDuration", seconds(seekable))
            putBoolean("isLive", isLive)
        })

    /**
     * adInfo goes through ReactNativeSerializer, which turns its numbers into doubles. The cast
     * relies on a Map serializing to a JSON object. currentTime is added afterwards and overwrites
     * any adInfo key of that name.
     */
    override fun sendAdEvent(event: VideoPlayerEvent, adInfo: Map<String, Any>, position: Long) =
        sendEvent(event, (ReactNativeSerializer.toRN(adInfo) as WritableMap).apply { putDouble("currentTime", seconds(position)) })
}
