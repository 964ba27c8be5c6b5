/*
 * Hosts a media player view inside a React Native screen and turns player callbacks into the
 * QuickBrickPlayer event calls (load, progress, buffering, pause and resume, end, PiP). One
 * IPlayer is shared through PlayerViewModel's LiveData. The constructor creates or reuses it and
 * attaches it, and onChanged attaches it again whenever the LiveData emits. Prop setters such as
 * setPlayableItem and setInline store state that the player callbacks read later. Activity
 * lifecycle events drive picture-in-picture transitions. onDetachedFromRN is the teardown step: it
 * is called directly or on DESTROYED, and it undoes the observer, holder and view setup done in
 * init.
 */
package com.calletro.quickbrickplayerplugin.react

import com.calletro.R.dimen as PlayerDimens
import com.calletro.R.id as PlayerIds
import com.calletro.R.layout as PlayerLayouts

import player.TrackLanguageHelper

import app.media.metadata.MediaInfoExtractor
import app.player.tracks.PlayerTracksState

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.api.IPlayer.PlayerState
import com.calletro.quickbrickplayerplugin.api.PiPHandler
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.calletro.quickbrickplayerplugin.playerexo.PlayerExo
import com.calletro.quickbrickplayerplugin.playerexo.PlayerViewModel
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.PlayerView

import utils.PlayerUtils

/**
 * The view is its own player event listener, an observer of the shared player LiveData and an
 * observer of the activity lifecycle; onDetachedFromRN removes the LiveData and lifecycle
 * registrations and detaches the player.
 */
@Suppress("unused")
@SuppressLint("ViewConstructor")
class QuickBrickDefaultPlayerView(context: Context) : FrameLayout(context),
    IPlayer.CombinedEventListener,
    QuickBrickPlayer, Observer<IPlayer?>,
    LifecycleEventObserver {

    /**
     * Holds the item last received from React, or the player's entry when a player that is already
     * playing is delivered; onChanged compares it with the player's entry to decide whether to
     * reopen.
     */
    private var playableItem: Map<String, Any>? = null

    /**
     * Holds the buffering flag last reported to JS; setBuffering drops repeats, and opening an
     * item resets it so the next BUFFERING state is reported again.
     */
    private var buffering: Boolean = false
    /**
     * While false, enterPiPIfNecessary does nothing, whether it is reached from ON_PAUSE or from
     * the user-leave hint.
     */
    private var pipAllowed = false
    private var pipHandler: PiPHandler? = null
    /**
     * Holds the PiP mode as last seen; handleLifecycleState compares it with the activity's
     * current mode so that enter and exit events are sent only on a change.
     */
    var isPlayerInPipState = false
    var playerId: String = ""

    /**
     * Chooses visible system UI (true, the default) or immersive fullscreen in
     * applySystemUiVisibility.
     */
    private var inline: Boolean = true

    private val inflatedView: View
    private val playerView: PlayerView
    /**
     * retain in init is paired with release in onDetachedFromRN.
     */
    private val playerHolder: PlayerViewModel
    var player: IPlayer? = null

    var accessibilityProps: HashMap<String, Any> = HashMap()

    /**
     * This only stores the flag; it takes effect at the next applySystemUiVisibility call, from
     * setPlayableItem, play, pause or onLayout.
     */
    override fun setInline(value: Boolean) {
        inline = value
    }

    override fun setPiPAllowed(value: Boolean) {
        pipAllowed = value
    }

    /**
     * An empty or null map is logged and nothing else changes apart from the system UI refresh, so
     * keepScreenOn keeps its previous value.
     */
    override fun setPlayableItem(source: ReadableMap) {
        playableItem = source.toHashMap()

        val localItem = playableItem
        if (!localItem.isNullOrEmpty()) {
            // The item is reopened only when the player is idle or the item differs from what it
            // already plays. A repeated prop for the loaded entry leaves playback as it is, playing
            // or paused. When there is no player yet, only the item is stored, and onChanged opens
            // it later.
            player?.let { localPlayer ->
                if (localPlayer.isIdle ||
                    isNewEntry(localItem)
                ) {
                    buffering = false
                    localPlayer.open(localItem)
                }
            }
            // This is true on TV or for non-audio content; for example, an audio item on a phone
            // lets the screen turn off.
            keepScreenOn = shouldKeepScreenOn(localItem)
        } else {
            APLogger.error(TAG, "Null or empty entry passed to the player")
        }

        applySystemUiVisibility()
    }

    fun setSource(source: ReadableMap) {
        TODO("Not implemented")
    }

    fun setResizeMode(resizeMode: Int) {
        playerView.resizeMode = resizeMode
    }

    /**
     * The new rate is reported to JS right away; onPlaybackParametersChanged only logs.
     */
    fun setVideoRate(rate: Float) {
        player?.setVideoRate(rate)
        onPlaybackRateChange(rate)
    }

    fun pause() {
        applySystemUiVisibility()

        player?.pause()
    }

    fun play() {
        applySystemUiVisibility()

        player?.play()
    }

    fun stop() {
        player?.stop()
    }

    /**
     * The LiveData calls this when the shared player changes, and also once on observe. A player
     * that is already playing is adopted as is: its entry becomes playableItem and load and track
     * info are resent instead of reopening. Otherwise, a stored item equal to the player's entry
     * only has its info resent, and a different item is opened. A null player ends playback
     * through onEnd.
     */
    override fun onChanged(newPlayer: IPlayer?) {
        player = newPlayer
        newPlayer?.also { innerPlayer ->
            innerPlayer.attach(playerView, this)

            if (innerPlayer.isPlaying) {
                playableItem = innerPlayer.entry // setting item from the player
                sendTracksAndProgress(innerPlayer)
                innerPlayer.tracksState?.let {
                    onTracksChanged(it)
                }
            } else {
                playableItem?.let { localItem ->
                    if (!isNewEntry(localItem)) {
                        // Load and progress are not sent while the player reports a duration of 0.
                        if (0L != player?.duration) sendTracksAndProgress(innerPlayer)
                        innerPlayer.tracksState?.let {
                            onTracksChanged(it)
                        }
                    } else {
                        buffering = false
                        player?.open(localItem)
                    }
                }
            }
        } ?: onEnd()
    }

    override fun onCues(cues: List<Cue>) {
        // Cue updates are not forwarded
    }

    /**
     * IDLE reports a stall and a pause, BUFFERING sets buffering, READY clears buffering and may
     * resume, and ENDED goes through the finish flow.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: PlayerState) {
        when (playbackState) {
            PlayerState.IDLE -> onIdle()
            PlayerState.BUFFERING -> onBufferingStarted()
            PlayerState.READY -> onReady(playWhenReady)
            PlayerState.ENDED -> onVideoFinished()
        }
    }

    /**
     * New JS arrays are built on each call and filled from the track state; whether an ad is
     * playing is passed along, and false is passed when there is no player.
     */
    override fun onTracksChanged(tracksState: PlayerTracksState) {
        val variants = Arguments.createArray()
        val audio = Arguments.createArray()
        val subs = Arguments.createArray()

        PlayerUtils.fillTrackArrays(tracksState, audio, variants, subs)

        onTracksChanged(
            audio, variants, subs, tracksState.audioSelection,
            tracksState.textSelection, tracksState.videoSelection,
            player?.isPlayingAd == true
        )
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        APLogger.debug(TAG, "isLoading: $isLoading")
    }

    /**
     * Only real changes reach JS. For example, two BUFFERING states in a row send a single
     * onBuffer(position, true).
     */
    fun setBuffering(newValue: Boolean) {
        if (buffering == newValue) return

        buffering = newValue

        // Position 0 is reported when there is no player.
        onBuffer(player?.contentPosition ?: 0, buffering)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        APLogger.debug(
            TAG, "playbackParameters: ${playbackParameters.speed}"
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        // Behind-live-window errors return before logging or reporting, so JS never sees them.
        if (PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW == error.errorCode) return

        // The underlying cause is logged and reported when one exists; otherwise the exception
        // itself is used.
        val text = "onPlayerError error: ${error.errorCodeName}"
        APLogger.error(
            TAG, text, error.cause ?: error
        )
        onError(text, error.cause ?: error)
    }

    /**
     * Nothing is sent without a player; the numeric reason is turned into a name by
     * PlayerUtils.reasonName.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        player?.let { localPlayer ->
            if (playWhenReady) {
                onResume(localPlayer.currentPosition, PlayerUtils.reasonName(reason))
            } else {
                onPause(localPlayer.currentPosition, PlayerUtils.reasonName(reason))
            }
        }
    }

    override fun onProgressUpdate(
        position: Long,
        buffered: Long,
        seekable: Long,
        duration: Long,
        isLive: Boolean
    ) {
        onProgressChange(position, buffered, seekable, duration, isLive)
    }

    /**
     * This runs only on API 26 and later. Pausing outside PiP tries to enter PiP first, so the
     * activity's resulting mode is already visible when handleLifecycleState reads it.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isPlayerInPipState &&
                event == Lifecycle.Event.ON_PAUSE
            ) {
                enterPiPIfNecessary()
            }
            handleLifecycleState(lifecycleState = source.lifecycle.currentState)
        }
    }

    /**
     * This runs when the user leaves the activity. After requesting PiP it reads the activity's
     * mode and sends onPiPEnter at once if the mode changed; because the flag is already true,
     * handleLifecycleState will not send the event a second time.
     */
    private val userLeaveHintListener = Runnable {
        APLogger.debug(TAG, "userHintListener triggered, trying to enter PiP")
        enterPiPIfNecessary()

        isPlayerInPipState =
            getActivity()?.isInPictureInPictureMode ?: false
        if (isPlayerInPipState) sendEvent(VideoPlayerEvent.onPiPEnter, null)
    }

    /**
     * A current activity and pipAllowed are both required. The handler is created lazily and
     * reused until onDetachedFromRN releases it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun enterPiPIfNecessary() {
        if (pipAllowed && (context as ThemedReactContext).currentActivity != null) {
            if (pipHandler == null) {
                pipHandler = PiPHandler(this)
            }

            pipHandler?.enterPiP()
        }
    }

    init {
        // A texture-based layout is used only on the Fire TV model matched by isAmazonFireTv; all
        // other devices get the surface-based layout.
        inflatedView = OSUtil.getLayoutInflater(context).inflate(
            if (isAmazonFireTv()) {
                PlayerLayouts.video_view_texture
            } else {
                PlayerLayouts.video_view_surface
            }, null
        )
        playerView = inflatedView.findViewById(PlayerIds.video_view)!!
        addView(inflatedView)

        playerHolder = PlayerViewModel.getOrCreate()
        // A PlayerExo is created only when the holder has none yet, so later views reuse the same
        // player.
        if (playerHolder.playerLiveData.value == null)
            playerHolder.playerLiveData.value = PlayerExo(context.applicationContext)

        player = playerHolder.playerLiveData.value
        playerHolder.retain()

        // The screen is kept on until setPlayableItem decides from the item's content type.
        keepScreenOn = true

        PlayerUtils.getUserAgent()?.let { userAgent ->
            if (userAgent.isNotBlank()) {
                player?.setUserAgent(userAgent)
            }
        }

        val padding = context.resources.getDimensionPixelOffset(PlayerDimens.subtitles_padding)
        playerView.subtitleView?.setPadding(padding, padding, padding, padding)
        // Subtitles start hidden. A stored text language only enables subtitle tracks in the
        // posted call below.
        playerView.subtitleView?.visibility = INVISIBLE

        // Attaching here makes the view usable before onAttachedToWindow starts observing;
        // onChanged attaches the same player again when it fires.
        player?.attach(playerView, this)
        post {
            player?.enableSubtitles(TrackLanguageHelper.getStoredTextLanguage() != null)
        }

        applySystemUiVisibility()

        // This is registered only when the current activity is an AppCompatActivity.
        getActivity()?.lifecycle?.addObserver(this)

        // Each global layout pass calls requestLayout, which posts layoutRunnable, so children are
        // re-measured at the view's current size after every layout change.
        viewTreeObserver.addOnGlobalLayoutListener {
            requestLayout()
        }
    }

    /**
     * Both branches set the display-cutout mode to SHORT_EDGES on API 28 and later; they differ
     * only in the system UI flags.
     */
    private fun applySystemUiVisibility() {
        if (inline) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (context as ThemedReactContext).currentActivity?.window?.attributes?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            systemUiVisibility = SYSTEM_UI_FLAG_VISIBLE
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (context as ThemedReactContext).currentActivity?.window?.attributes?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Immersive fullscreen for non-inline playback
            systemUiVisibility =
                SYSTEM_UI_FLAG_IMMERSIVE_STICKY or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN or
                        SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    /**
     * After the normal request, an explicit measure and layout pass is posted using the current
     * bounds.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(layoutRunnable)
    }

    /**
     * The current width and height are used as exact specs and the view is laid out at its current
     * position, so children are sized without waiting for a parent pass.
     */
    private val layoutRunnable = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The activity is the lifecycle owner, so updates stop when the activity is destroyed;
        // observing delivers the current player right away through onChanged.
        playerHolder.playerLiveData.observe(
            (context as ThemedReactContext).currentActivity as LifecycleOwner, this
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity()?.addOnUserLeaveHintListener(userLeaveHintListener)
        }
    }

    /**
     * Only the LiveData observer and the leave hint are removed here; the player stays attached
     * and the holder stays retained until onDetachedFromRN.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        playerHolder.playerLiveData.removeObserver(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity()?.removeOnUserLeaveHintListener(
                userLeaveHintListener
            )
        }
    }

    /**
     * Full teardown: the PiP handler is released, the player is detached, the holder is released,
     * child views are removed and player is cleared. Because player becomes null, DESTROYED in
     * handleLifecycleState does not run this twice.
     */
    fun onDetachedFromRN() {
        getActivity()?.lifecycle?.removeObserver(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipHandler?.release()
            pipHandler = null
        }

        player?.detach(playerView)
        playerHolder.playerLiveData.removeObserver(this)
        playerHolder.release()
        removeAllViews()
        player = null
    }

    /**
     * System UI flags are reapplied after every layout, so a change to inline shows up at the
     * latest on the next layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applySystemUiVisibility()
    }

    private fun getActivity(): AppCompatActivity? {
        val activity: Activity? = (context as ThemedReactContext).currentActivity

        return activity as? AppCompatActivity
    }

    private fun isScreenInteractive(context: Context): Boolean {
        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive
    }

    private fun shouldKeepScreenOn(playerItem: Map<String, Any>): Boolean {
        // A TV always keeps the screen on; elsewhere only non-audio items do.
        return OSUtil.isTv() || MediaInfoExtractor.isAudioContent(playerItem).not()
    }

    /**
     * An item counts as new when its id or any other key differs from the player's entry. With no
     * player or no entry, any non-empty item counts as new. For example, the same id with an extra
     * key is still new.
     */
    private fun isNewEntry(playerItem: Map<String, Any>): Boolean {
        return playerItem["id"] != player?.entry?.get("id") || playerItem != player?.entry
    }

    /**
     * Handles lifecycle state changes and manages PiP mode transitions.
     *
     * This function is called to update the player's state based on the current
     * lifecycle of the host activity. It specifically deals with Picture-in-Picture (PiP)
     * events, such as entering or exiting PiP mode, and when the activity is being destroyed.
     *
     * @param lifecycleState The current [Lifecycle.State] of the host activity.
     */
    private fun handleLifecycleState(lifecycleState: Lifecycle.State) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val inPipState = getActivity()?.isInPictureInPictureMode ?: false
            // CREATED while flagged as in PiP with the screen interactive is treated as the user
            // closing the PiP window; a screen that has turned off does not produce this event.
            if (lifecycleState === Lifecycle.State.CREATED) {
                if (isPlayerInPipState &&
                    isScreenInteractive(context)
                ) {
                    sendEvent(VideoPlayerEvent.onPiPCloseByUser, null)
                    APLogger.debug(TAG, "PiP - finish event - pip closed by user")
                }
            } else if (lifecycleState === Lifecycle.State.STARTED ||
                lifecycleState === Lifecycle.State.RESUMED
            ) { // entering pip mode or user click maximize button
                if (inPipState) {
                    if (!isPlayerInPipState) {
                        APLogger.debug(TAG, "PiP - enter pip mode event")
                        sendEvent(VideoPlayerEvent.onPiPEnter, null)
                    }
                } else if (isPlayerInPipState) {
                    APLogger.debug(
                        TAG,
                        "PiP - exit pip mode event - user clicked on maximize button"
                    )
                    sendEvent(VideoPlayerEvent.onPiPExit, null)
                }
            }
            // The flag is synced after the events are sent, so each transition is reported once.
            if (isPlayerInPipState != inPipState) isPlayerInPipState = inPipState
        }

        // This is reached only through onStateChanged, which is itself limited to API 26 and
        // later.
        if (lifecycleState === Lifecycle.State.DESTROYED) {
            if (player != null) onDetachedFromRN()
        }
    }

    /**
     * Returns the hosting FrameLayout itself, not the inner PlayerView.
     */
    override fun getPlayerView(): View {
        return this
    }

    /**
     * Nothing is sent when the track state is null. A missing video format reports width and
     * height as 0. onLoad and a progress update are sent with the same position, duration and
     * seekable values.
     */
    private fun sendTracksAndProgress(innerPlayer: IPlayer) {
        innerPlayer.tracksState?.let { tracksState ->
            val variants = Arguments.createArray()
            val audio = Arguments.createArray()
            val subs = Arguments.createArray()

            PlayerUtils.fillTrackArrays(tracksState, audio, variants, subs)

            val format = innerPlayer.videoFormat

            val duration = innerPlayer.contentDuration
            val progress = innerPlayer.contentPosition
            val isLive: Boolean = innerPlayer.isCurrentWindowLive
            val buffered = innerPlayer.bufferedPosition
            val seekable = innerPlayer.contentSeekableDuration

            val width = format?.let { localFormat ->
                localFormat.width
            } ?: 0

            val height = format?.let { localFormat ->
                localFormat.height
            } ?: 0

            onLoad(
                duration,
                progress,
                seekable,
                width,
                height,
                audio,
                variants,
                subs,
                isLive
            )

            onProgressUpdate(
                progress, buffered, seekable, duration, isLive
            )
        }
    }

    private fun onBufferingStarted() {
        setBuffering(true)
    }

    /**
     * Without a sender adapter onEnd fires immediately. Otherwise progress is reported at the full
     * duration, as position and duration alike, and onEnd waits for the plugin manager's
     * completion callback.
     */
    fun onVideoFinished() {
        APLogger.debug(TAG, "videoFinished")
        buffering = false

        player?.also {
            val senderAdapter = it.senderPluginAdapter

            if (null == senderAdapter) {
                onEnd()
                return
            }

            PlayerDependencyPluginManager.playerProgressUpdate(
                senderAdapter,
                it.duration,
                it.duration
            )

            PlayerDependencyPluginManager.playerDidFinishPlayItem(
                senderAdapter,
                object :
                    PlayerEventCompletionListener {
                    override fun onFinish(
                        isCompletedByUser: Boolean
                    ) {
                        onEnd()
                    }
                })
        }
    }

    /**
     * Buffering is cleared, then a stall and a pause with reason Idle are reported at the current
     * position, or at 0 without a player.
     */
    private fun onIdle() {
        setBuffering(false)
        onPlaybackStalled(
            player?.currentPosition ?: 0
        )

        onPause(
            player?.currentPosition ?: 0,
            VideoPlayerEvent.PlayWhenReadyChangeReason.Idle.value
        )
    }

    /**
     * The order is: ready for display, end buffering, resume only if playWhenReady, then resend
     * load and progress. Every READY state therefore reports onLoad again.
     */
    private fun onReady(playWhenReady: Boolean) {
        onReadyForDisplay()

        setBuffering(false)

        if (playWhenReady) onResume(
            player?.currentPosition ?: 0,
            VideoPlayerEvent.PlayWhenReadyChangeReason.VideoReady.value
        )

        player?.also {
            sendTracksAndProgress(it)
        }
    }

    companion object {
        /**
         * Both the model and the manufacturer must match exactly; any other device returns false.
         */
        fun isAmazonFireTv(): Boolean {
            return "AFTT" == Build.MODEL &&
                    "Amazon" == Build.MANUFACTURER
        }

        private const val TAG = "QuickBrickDefaultPlayerView"
    }
}
