package utils

import app.player.tracks.PlayerTracksState
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent.PlayWhenReadyChangeReason
import com.calletro.reactnative.utils.obj2rn.ReactNativeSerializer
import com.calletro.session.SessionStorage
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/**
 * reasonName expects 1 up to the number of reasons: reason 1 reads values()[0], while 0 or a
 * larger value throws.
 */
object PlayerUtils {

    /**
     * Each track goes to JavaScript as {id, title, language, type}.
     */
    fun fillTrackArrays(
        tracksState: PlayerTracksState,
        audio: WritableArray,
        variants: WritableArray,
        subs: WritableArray,
    ) {
        // Appends in list order without clearing the arrays; each serialized track must be a
        // WritableMap or the cast throws.
        tracksState.listAudio.forEach { audio.pushMap(ReactNativeSerializer.toRN(it) as WritableMap) }
        tracksState.listVideo.forEach { variants.pushMap(ReactNativeSerializer.toRN(it) as WritableMap) }
        tracksState.listText.forEach { subs.pushMap(ReactNativeSerializer.toRN(it) as WritableMap) }
    }

    /**
     * The name of an ExoPlayer play-when-ready change reason (1 is the user's request).
     */
    fun reasonName(reason: Int): String = PlayWhenReadyChangeReason.values()[reason - 1].value

    /**
     * The user agent of the app's session (the web view's).
     */
    fun getUserAgent(): String? = SessionStorage.get(SessionStorage.USER_AGENT_KEY)
}
