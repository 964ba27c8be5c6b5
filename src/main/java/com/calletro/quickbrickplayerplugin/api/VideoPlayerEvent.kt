package com.calletro.quickbrickplayerplugin.api

/**
 * The events the player view sends to JavaScript; each goes out under its name.
 */
enum class VideoPlayerEvent {
    /**
     * Each entry goes out under its own name, so renaming an entry renames the JavaScript event.
     */
    onLoad,
    onProgress,
    onBuffer,
    onError,
    onEnd,
    onResume,
    onPause,
    onSeekStart,
    onSeek,
    onTracksChanged,
    onPlaybackRateChange,
    onReadyForDisplay,
    onPlaybackStalled,
    onPiPEnter,
    onPiPExit,
    onPiPCloseByUser;

    /**
     * Why playback started or stopped, as the resume and pause events tell it: ExoPlayer's
     * play-when-ready change reasons, and the player's own states.
     */
    enum class PlayWhenReadyChangeReason(val value: String) {
        /**
         * The enum names stay on the Kotlin side, and value is the string meant for JavaScript.
         */
        UserRequest("userRequest"),
        AudioFocusLoss("audioFocusLoss"),
        AudioBecomingNoisy("audioBecomingNoisy"),
        Remote("remote"),
        EndOfMediaItem("endOfMediaItem"),
        SuppressedTooLong("suppressedTooLong"),
        Idle("idle"),
        VideoReady("videoReady")
    }
}
