/*
 * Wraps an ExoPlayer behind the IPlayer interface and reports its state, seek and progress events
 * to an attached listener and to dependency plugins. It builds HLS, DASH, progressive or
 * auto-detected media sources, with optional Widevine or PlayReady DRM, side-loaded subtitles and
 * ads. The usual flow is: attach binds a PlayerView and listener and starts one-second progress
 * ticks; open validates the entry and prepares a resolved or newly built source; play, pause and
 * seek follow; detach and release end it. Public commands go through verifyMainThread, so calls
 * from other threads are posted to the main thread and run later. For live items, positions and
 * seek targets are offsets behind the live edge, not positions from the start of the window.
 */
package com.calletro.quickbrickplayerplugin.playerexo

import ads.AdEventForwarderBase
import ads.AdMediaSourceBuilder
import player.PlayerExoTrackSelector
import player.TrackLanguageHelper
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import app.exoplayer.BackgroundPlaybackGuard
import app.exoplayer.ConsoleCommandHandler
import app.exoplayer.DashRoleSchemeFixer
import app.exoplayer.MediaSourceDetector
import app.media.metadata.MediaInfoExtractor
import app.player.tracks.PlayerTracksState
import com.calletro.debugging.ConsoleCommands
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin
import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.quickbrickplayerplugin.QuickBrickPlayerPlugin
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.calletro.quickbrickplayerplugin.playerexo.utility.NotificationMediaControlsHelper
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.calletro.util.StringUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sourcecache.MediaSourceResolver

class PlayerExo(context: Context) : IPlayer, Player.Listener, NotificationMediaControlsHelper.IEntryProvider {
    companion object {
        const val TAG = "PlayerExo"

        /**
         * Builds the session that MediaSessionConnector drives in createPlayer. It is active at
         * once and has no media-button receiver.
         */
        private fun createMediaSession(context: Context): MediaSessionCompat {
            val compat = MediaSessionCompat(context, "MediaSession")
            compat.setFlags(3)
            compat.setMediaButtonReceiver(null)
            compat.setPlaybackState(PlaybackStateCompat.Builder().setActions(862).build())
            compat.isActive = true
            return compat
        }

        /**
         * Maps ExoPlayer's C.TIME_UNSET sentinel to 0 so callers and listeners never see it. A
         * duration that is not yet known reports 0, while 42000 stays 42000.
         */
        private fun normalizeDuration(value: Long): Long {
            return when (value) {
                C.TIME_UNSET -> 0
                else -> value
            }
        }

        /**
         * Only logs a warning with the current stack trace. It does not stop the call, so it
         * serves as a diagnostic for off-thread use.
         */
        private fun checkMainThread() {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                APLogger.warn(TAG, "Player api executed not from the Main thread ${Throwable().stackTraceToString()}")
            }
        }

        /**
         * On the main thread this runs block synchronously. From any other thread it logs through
         * checkMainThread and posts block to Dispatchers.Main, so the caller returns before the
         * work happens and an immediate read may still see the old state.
         */
        private fun verifyMainThread(block: () -> Unit) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                block()
            } else {
                checkMainThread()
                GlobalScope.launch(Dispatchers.Main) {
                    block()
                }
            }
        }
    }

    private val appContext: Context = context
    /**
     * Shared by the track selector and by every HTTP data source from buildDataSourceFactory,
     * which reports transfers to it, so the bandwidth estimate carries over from one source to the
     * next.
     */
    private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    /**
     * Read only when buildDataSourceFactory runs, so setUserAgent affects the next open and not a
     * source that is already prepared.
     */
    private var userAgent: String = Util.getUserAgent(context, OSUtil.getApplicationName())
    private val trackManager = PlayerExoTrackSelector(this, context, bandwidthMeter)


    private var mediaSession: MediaSessionCompat? = createMediaSession(context)
    private val viewBinder = BackgroundPlaybackGuard()

    /**
     * Property initializers run in declaration order. createPlayer can therefore use appContext,
     * trackManager, mediaSession and viewBinder above it, but fields declared below are not yet
     * initialized while it runs.
     */
    private val player = createPlayer()
    /**
     * Applied as playWhenReady in prepareSource, so a change only affects the next source
     * prepared.
     */
    private var autoplay: Boolean = true
    /**
     * Last state seen by onPlaybackStateChanged. onPositionDiscontinuity reads it to decide
     * whether a seek is still pending.
     */
    private var playbackState = Player.STATE_IDLE
    /**
     * Set when a seek discontinuity arrives while buffering. It is cleared by the next
     * non-buffering state or by a discontinuity into an ad, and progress ticks are suppressed
     * while it is set.
     */
    private var seeking = false
    var seekStep: Long = 10000
    private var sleepTimerHandler: Handler? = null
    /**
     * Wall-clock end time in ms given to startSleepTimer; cancelSleepTimer sets it back to 0.
     */
    private var sleepTimerEnd: Long = 0L
    private var progressDisposable: Disposable? = null
    /**
     * On transient audio-focus loss this records whether playback was requested, so playback can
     * resume when suppression ends. It is cleared by open and whenever playWhenReady turns true.
     */
    private var playOnSuppressionEnd = false
    // Sender plugin handling
    private val senderAdapterLazy = lazy { SenderPluginAdapter() }
    private val senderAdapter get() = senderAdapterLazy.value
    private val adForwarderLazy = lazy { AdEventForwarder(this, senderAdapter) }
    private val adForwarder get() = adForwarderLazy.value

    /**
     * Registered in init and unregistered in releaseInternal.
     */
    private val consoleCommandHandler = ConsoleCommandHandler(this)

    /**
     * Value of elapsedRealtime when the timeline last changed or a live seek was issued. open sets
     * it to -1 until the next timeline change.
     */
    private var lastTimelineElapsed: Long = -1L

    /**
     * Set by open before validation, so it holds the new entry even if validateEntry then throws.
     */
    override var entry: Map<String, Any>? = null
    private var sourceUrl: String? = null
    private var senderAdsUrl: String? = null
    private var mediaSource: MediaSource? = null
    private var headers: Map<String, String>? = null
    private var nowPlayingEnabled = false
    private var notificationManager: PlayerNotificationManager? = null
    private var notificationListener: PlayerNotificationManager.NotificationListener? = null
    private var listener: IPlayer.CombinedEventListener? = null
    private var playerView: PlayerView? = null
    /**
     * Makes the live-edge jump in onIsLoadingChanged happen only once per prepared source;
     * prepareSource resets it.
     */
    private var liveResetDone = false
    private var throwOnInvalidEntry = true
    /**
     * When false, live seeks and live ff/rw are ignored, and seekToLiveEdge is allowed to jump to
     * the edge.
     */
    private var liveSeekEnabled = false
    /**
     * When true, playInternal tries to jump to the live edge before resuming, subject to
     * seekToLiveEdge's own conditions.
     */
    private var liveCatchUpEnabled = true

    init {
        ConsoleCommands.instance.register(consoleCommandHandler)
    }

    /**
     * Seek increments are 10 s, the same as seekStep's default. Audio focus handling starts off,
     * because the second argument is false, until setMuted(false) turns it on. The media session
     * connector drives the player as wrapped by viewBinder, not the bare player, and takes its
     * metadata from the current entry. playWhenReady starts true, and prepareSource later applies
     * autoplay.
     */
    private fun createPlayer(): ExoPlayer {
        checkMainThread()
        val renderers = DefaultRenderersFactory(appContext)
        val player = ExoPlayer.Builder(appContext, renderers)
                .setTrackSelector(trackManager.getTrackSelector())
                .setSeekBackIncrementMs(10000L)
                .setSeekForwardIncrementMs(10000L)
                .build()

        mediaSession?.let {
            val connector = MediaSessionConnector(it)
            connector.setPlayer(viewBinder.wrapPlayer(player))
            connector.setMediaMetadataProvider { currentPlayer -> buildMediaMetadata(currentPlayer) }
        }

        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build(),
            false
        )
        // Registers this object for its own callbacks (seek, loading, suppression and error
        // handling) independently of any listener added in attach.
        player.addListener(this)
        player.setPlayWhenReady(true)
        trackManager.attachToPlayer(player)
        return player
    }

    /**
     * Exposes this player to dependency plugins as a mostly read-only view. Writing entry opens a
     * new item; every other setter throws UnsupportedOperationException.
     */
    inner class SenderPluginAdapter() : PlayerSenderPlugin {
        private var attached = false

        /**
         * Checked by attachInternal so that playerDidCreate reaches the plugin manager only once
         * for this adapter.
         */
        val isAttached get() = attached

        fun setAttached(value: Boolean) {
            attached = value
        }

        override var entry: Map<String, Any>
            get() = this@PlayerExo.entry ?: emptyMap()
            set(value) {
                this@PlayerExo.open(value)
            }

        override var playerObject: Any
            get() = this@PlayerExo.player
            set(value) {
                throw UnsupportedOperationException()
            }

        override var pluginPlayerContainer: Any?
            get() = this@PlayerExo.playerView
            set(value) {
                throw UnsupportedOperationException()
            }

        override var senderAdsUrl: String
            get() = this@PlayerExo.senderAdsUrl ?: ""
            set(value) {
                throw UnsupportedOperationException()
            }

        /**
         * Returns the source stored by prepareSource, before subtitle and ad wrapping. It throws
         * until a source has been prepared.
         */
        override var senderMediaSource: Any
            get() = this@PlayerExo.mediaSource
            ?: throw IllegalStateException("No media source")
            set(value) {
                throw UnsupportedOperationException()
            }

        /**
         * Throws IllegalStateException when no PlayerView is attached, for example after detach.
         */
        override var senderView: View
            get() = this@PlayerExo.playerView
                ?: throw IllegalStateException("No view currently attached")
            set(value) {
                throw UnsupportedOperationException()
            }

        override fun playbackDuration(): Long {
            return this@PlayerExo.duration
        }

        override fun playbackPosition(): Long {
            return this@PlayerExo.currentPosition
        }

        override fun pluggablePlayerPause() {
            this@PlayerExo.pause()
        }

        /**
         * Goes through play, so live catch-up may move a live item to the edge when a plugin
         * resumes it.
         */
        override fun pluggablePlayerResume() {
            this@PlayerExo.play()
        }
    }

    /**
     * Completion callback passed to playerDidFinishPlayItem; its onFinish does nothing.
     */
    class PlaybackFinishListener : PlayerEventCompletionListener {
        override fun onFinish(isCompletedByUser: Boolean) {
            
        }
    }

    /**
     * Routes ad events from the base forwarder to the current listener, tagged with the content
     * position. Events are dropped while no listener is attached.
     */
    class AdEventForwarder(private val exo: PlayerExo, adapter: SenderPluginAdapter) :
        AdEventForwarderBase(adapter) {

        override fun onAdEvent(adEvent: VideoPlayerEvent, adInfo: Map<String, Any>) {
            exo.listener?.sendAdEvent(adEvent, adInfo, exo.contentPosition)
        }
    }

    /**
     * Returns early when both the view and the listener are unchanged, so a repeated attach does
     * not re-add the listener or restart the binding.
     */
    override fun attach(view: PlayerView, listener: IPlayer.CombinedEventListener) {
        if (playerView == view && this.listener == listener) {
            return
        }
        APLogger.debug(TAG, "Attaching player to view")
        verifyMainThread { attachInternal(view, listener) }
    }

    /**
     * Detaches any previous view first so its listener is removed from the player before the new
     * one is added. Because this already runs on the main thread, that detach runs synchronously.
     */
    private fun attachInternal(view: PlayerView, listener: IPlayer.CombinedEventListener) {
        playerView?.let { 
            detach(it)
        }
        playerView = view
        this@PlayerExo.listener = listener

        // Must run after playerView and listener are assigned, because it reads both.
        attachPlayer()
        val adapter = senderAdapter
        if (!adapter.isAttached) {
            adapter.setAttached(true)
            PlayerDependencyPluginManager.playerDidCreate(adapter)
        }
    }

    /**
     * Adds the listener directly to ExoPlayer, so it also receives raw Player.Listener callbacks.
     * It then binds the view and starts the one-second progress ticks.
     */
    private fun attachPlayer() {
        listener?.let {
            player.addListener(it)
        }
        playerView?.player = player

        playerView?.let {
            viewBinder.attachToActivity(it)
        }
        trackManager.markUpdateTime()
        scheduleProgressUpdates()
    }

    override fun detach(view: PlayerView) {
        verifyMainThread { detachInternal(view) }
    }

    /**
     * When enabled, the track selector prefers the device language for audio; the selection itself
     * is made in PlayerExoTrackSelector.
     */
    override fun enableAutoAudioTrackSelection(enabled: Boolean) {
        trackManager.setPreferDeviceLanguage(enabled)
    }

    /**
     * Turning catch-up on jumps to the live edge immediately. seekToLiveEdge does nothing for
     * non-live items or while live seeking is enabled.
     */
    override fun enableLiveCatchUp(enabled: Boolean) {
        liveCatchUpEnabled = enabled
        if (enabled) {
            seekToLiveEdge()
        }
    }

    /**
     * Turning live seeking off returns a live item to the edge, so playback does not stay behind
     * the edge once seeking is disallowed.
     */
    override fun enableLiveSeeking(enabled: Boolean) {
        liveSeekEnabled = enabled
        if (!enabled) {
            seekToLiveEdge()
        }
    }

    /**
     * Enabling creates the notification and foreground service only if none exists. Disabling
     * clears the helper's state, drops the manager and stops PlayerService.
     */
    override fun enableNowPlaying(enabled: Boolean) {
        nowPlayingEnabled = enabled
        if (enabled) {
            if (notificationManager == null) {
                startBackgroundNotification()
            }
        } else if (notificationManager != null) {
            NotificationMediaControlsHelper.clear()
            notificationManager = null
            PlayerService.stop(appContext)
        }
    }

    override fun enableSubtitles(enabled: Boolean) {
        trackManager.setTextTrackEnabled(enabled)
        // INVISIBLE rather than GONE keeps the subtitle view's layout space.
        playerView?.subtitleView?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Ignored during ads. On-demand items move forward, capped at seekableDuration, which is 0 for
     * a non-seekable item. For live items the position is the offset behind the edge, so
     * fast-forward reduces it: 30000 ms behind with a 10000 ms step becomes 20000. A step that
     * passes the edge gives 0, which seekLiveTo treats as the live edge.
     */
    override fun ff(countTimeMillis: Long) {
        if (player.isPlayingAd) {
            APLogger.debug(TAG, "Seeking during ad, ignored")
            return
        }
        if (!player.isCurrentMediaItemLive) {
            seekTo((player.getCurrentPosition() + countTimeMillis).coerceAtMost(seekableDuration))
        } else {
            if (!liveSeekEnabled) {
                APLogger.warn(TAG, "Seeking on live content with liveSeekEnabled: false, ignoring")
                return
            }
            val newPosition = (getLiveCurrentPosition() - countTimeMillis).coerceAtLeast(0)
            seekLiveTo(newPosition)
        }
    }

    /**
     * Mirror of ff. On-demand items move back, floored at 0. On live items the offset behind the
     * edge grows, so 20000 plus 10000 gives 30000, capped at seekableDuration.
     */
    override fun rw(countTimeMillis: Long) {
        if (player.isPlayingAd) {
            APLogger.debug(TAG, "Seeking during ad, ignored")
            return
        }
        if (!player.isCurrentMediaItemLive) {
            seekTo((player.getCurrentPosition() - countTimeMillis).coerceAtLeast(0))
        } else {
            if (!liveSeekEnabled) {
                APLogger.warn(TAG, "Seeking on live content with liveSeekEnabled: false, ignoring")
                return
            }
            val newPosition = (getLiveCurrentPosition() + countTimeMillis).coerceAtMost(seekableDuration)
            seekLiveTo(newPosition)
        }
    }

    override fun getContentDuration(): Long {
        return player.getContentDuration().normalizeDuration()
    }

    /**
     * For live items this returns the offset behind the live edge from getLiveCurrentPosition, not
     * an absolute position.
     */
    override fun getCurrentPosition(): Long {
        return if (!player.isCurrentMediaItemLive) {
            player.getCurrentPosition().normalizeDuration()
        } else {
            getLiveCurrentPosition()
        }
    }

    /**
     * Same live/on-demand split as getCurrentPosition. This is the value used in progress,
     * seek-start and ad events.
     */
    override fun getContentPosition(): Long {
        return if (!player.isCurrentMediaItemLive) {
            player.getContentPosition().normalizeDuration()
        } else {
            getLiveCurrentPosition()
        }
    }

    /**
     * Estimates how far playback is behind the live edge: the window's default position minus the
     * current position, plus the time since lastTimelineElapsed. With a default of 60000, a
     * current position of 50000 and 2000 ms since the last timeline change, the result is 12000
     * ms.
     */
    private fun getLiveCurrentPosition(): Long {
        val timeline = Timeline.Window()
        // Only window 0 is read, so the estimate treats the live stream as the first window of the
        // timeline.
        player.currentTimeline.getWindow(0, timeline)
        APLogger.verbose(TAG, "content position: ${player.getContentPosition()}, current position: ${player.getCurrentPosition()}, duration: ${player.getDuration()}, default position: ${timeline.defaultPositionMs}")
        // Try to get real position by measuring time elapsed since we got timeline, worst case 0
        val timeLeft = (timeline.defaultPositionMs - player.getCurrentPosition() +
            (SystemClock.elapsedRealtime() - lastTimelineElapsed)).coerceAtLeast(0)
        return timeLeft
    }

    /**
     * Unlike getSeekableDuration, this ignores ads and seekability and always returns the
     * normalized content duration.
     */
    override fun getContentSeekableDuration(): Long {
        return player.getContentDuration().normalizeDuration()
    }

    override fun getDuration(): Long {
        return player.getDuration().normalizeDuration()
    }

    override fun getBufferedPosition(): Long {
        return player.getBufferedPosition().normalizeDuration()
    }

    override fun getPlayWhenReady(): Boolean {
        return player.getPlayWhenReady()
    }

    override fun getSenderPluginAdapter(): PlayerSenderPlugin {
        return senderAdapter
    }

    /**
     * Returns 0 during an ad or for a non-seekable item. That also caps ff targets for on-demand
     * content and rw offsets for live content.
     */
    override fun getSeekableDuration(): Long {
        return if (player.isPlayingAd || !player.isCurrentMediaItemSeekable) 0 else player.getContentDuration().normalizeDuration()
    }

    /**
     * Returns the wall-clock end time given to startSleepTimer, or 0 after cancelSleepTimer.
     */
    override fun getSleepTimerEnd(): Double {
        return sleepTimerEnd.toDouble()
    }

    override fun getTracksState(): PlayerTracksState {
        return trackManager.getTrackInfo()
    }

    override fun getVideoFormat(): Format? {
        return player.getVideoFormat()
    }

    override fun isCurrentWindowLive(): Boolean {
        return player.isCurrentMediaItemLive
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun isIdle(): Boolean {
        return player.playbackState == Player.STATE_IDLE
    }

    override fun isPlayingAd(): Boolean {
        return player.isPlayingAd()
    }

    override fun isSeeking(): Boolean {
        return seeking
    }

    override fun onCues(p0: CueGroup) {
        super<Player.Listener>.onCues(p0)
    }

    /**
     * Forwards a PlayerTracksState to the listener, if one is attached. The Tracks overload below
     * only defers to the default.
     */
    fun onTracksChanged(state: PlayerTracksState) {
        listener?.onTracksChanged(state)
    }

    override fun onTracksChanged(p0: Tracks) {
        super<Player.Listener>.onTracksChanged(p0)
    }

    /**
     * Receives notification postings through the wrapper listener built in
     * startBackgroundNotification.
     */
    fun setNotificationListener(listener: PlayerNotificationManager.NotificationListener?) {
        notificationListener = listener
    }

    /**
     * Requires license_url. Without the map or that key it logs and returns null, and the source
     * is then built without DRM. A string at extensions.custom_data is sent as the customdata
     * request property on license requests, even when extensions.integration is missing. The
     * manager uses a single session and the platform MediaDrm for the given scheme UUID.
     */
    private fun buildDrmSessionManager(uuid: UUID, dataMap: Map<*, *>?, dataSourceFactory: HttpDataSource.Factory): DefaultDrmSessionManager? {
        if (dataMap != null) {
            dataMap["license_url"]?.let { url ->
                val drmCallback = HttpMediaDrmCallback(url.toString(), dataSourceFactory)
                val extensions = dataMap["extensions"] as? Map<*, *>
                extensions?.let { ext ->
                    val integrationType: String? = ext["integration"] as String?
                    (ext["custom_data"] as String?)?.let {
                        if (integrationType.isNullOrEmpty()) {
                            APLogger.error(TAG, "DRM integration type is missing, but custom_data is present, assuming KeyOS")
                        }
                        drmCallback.setKeyRequestProperty("customdata", it)
                    }
                }
                return DefaultDrmSessionManager.Builder()
                    .setMultiSession(false)
                    .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(uuid)))
                    .build(drmCallback)
            }
        }
        APLogger.error(TAG, "Missing ksm_server_url key")
        return null
    }

    override fun onEvents(p0: Player, p1: Player.Events) {
        super<Player.Listener>.onEvents(p0, p1)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super<Player.Listener>.onIsLoadingChanged(isLoading)
        // After the first load of a live item finishes outside an ad, this jumps once to the live
        // edge. liveResetDone stops later load cycles from jumping again until a new source is
        // prepared.
        if (!isLoading && isCurrentWindowLive && !isPlayingAd && !liveResetDone) {
            APLogger.info(TAG, "Performing initial live position reset")
            seekToLiveEdge()
            liveResetDone = true
        }
    }

    override fun onIsPlayingChanged(p0: Boolean) {
        super<Player.Listener>.onIsPlayingChanged(p0)
    }

    override fun onLoadingChanged(p0: Boolean) {
        super<Player.Listener>.onLoadingChanged(p0)
    }

    override fun onMediaItemTransition(p0: MediaItem?, p1: Int) {
        super<Player.Listener>.onMediaItemTransition(p0, p1)
    }

    override fun onMediaMetadataChanged(p0: MediaMetadata) {
        super<Player.Listener>.onMediaMetadataChanged(p0)
    }

    override fun onMetadata(p0: Metadata) {
        super<Player.Listener>.onMetadata(p0)
    }

    /**
     * Android O and later require startForegroundService to start a service that will run in the
     * foreground; earlier versions use startService.
     */
    private fun runForegroundService(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent)
        } else {
            appContext.startService(intent)
        }
    }

    private fun detachInternal(view: PlayerView) {
        // A view other than the current one is ignored, so a late detach from a replaced view
        // leaves the new binding intact.
        if (view == playerView) {
            APLogger.debug(TAG, "Detaching player from view")
            detachPlayer()
            playerView = null
            listener = null
        }
    }

    /**
     * Must run before playerView and listener are cleared, because it uses both to unregister.
     */
    private fun detachPlayer() {
        cancelProgressUpdates()
        listener?.let { player.removeListener(it) }
        playerView?.let { viewBinder.detachFromActivity(it) }
        playerView?.player = null
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super<Player.Listener>.onPlayWhenReadyChanged(playWhenReady, reason)
        // Any play request cancels a pending resume-after-focus-loss, so
        // onPlaybackSuppressionReasonChanged does not issue a second play.
        if (playWhenReady) {
            playOnSuppressionEnd = false
        }
    }

    override fun onPlaybackParametersChanged(p0: PlaybackParameters) {
        super<Player.Listener>.onPlaybackParametersChanged(p0)
    }

    /**
     * Maps ExoPlayer states to IPlayer states; an unknown value throws. When no listener is
     * attached and playback ends, plugins get a final progress report at full duration plus a
     * finish notice. A pending seek counts as done once the state is anything other than
     * buffering.
     */
    override fun onPlaybackStateChanged(newState: Int) {
        playbackState = newState
        val state = when (newState) {
            Player.STATE_IDLE -> IPlayer.PlayerState.IDLE
            Player.STATE_BUFFERING -> IPlayer.PlayerState.BUFFERING
            Player.STATE_READY -> IPlayer.PlayerState.READY
            Player.STATE_ENDED -> IPlayer.PlayerState.ENDED
            else -> throw IllegalArgumentException("Unknown state: $newState")
        }
        listener?.onPlayerStateChanged(player.getPlayWhenReady(), state)
        if (listener == null && state == IPlayer.PlayerState.ENDED) {
            PlayerDependencyPluginManager.playerProgressUpdate(senderAdapter, duration, duration)
            PlayerDependencyPluginManager.playerDidFinishPlayItem(senderAdapter, PlaybackFinishListener())
        }
        if (seeking && Player.STATE_BUFFERING != newState) {
            // Player skipped seek request, mark it as processed
            onSeekProcessed()
        }
    }

    private fun createMediaSource(
        uri: Uri,
        dataSourceFactory: HttpDataSource.Factory,
        drmSessionManager: DefaultDrmSessionManager?,
    ): MediaSource {
        // The entry's content.type is passed to each detector along with the URI.
        val contentType = (entry?.getMapOrNull("content"))?.get("type") as? String
        val uriString = uri.toString()
        // Checks run in order: HLS, then DASH, then progressive, with AutoStreamMediaSourceFactory
        // as the fallback. DASH manifests are parsed through DashRoleSchemeFixer.
        val mediaSourceFactory = when {
            MediaSourceDetector.isHlsUri(uriString, contentType) -> {
                HlsMediaSource.Factory(dataSourceFactory)
            }

            MediaSourceDetector.isDashUri(uriString, contentType) -> {
                DashMediaSource.Factory(dataSourceFactory).setManifestParser(DashRoleSchemeFixer())
            }

            MediaSourceDetector.isProgressiveMedia(uri, contentType) -> {
                ProgressiveMediaSource.Factory(dataSourceFactory)
            }

            else -> {
                AutoStreamMediaSourceFactory(dataSourceFactory)
            }
        }

        drmSessionManager?.let {
            // The same DRM manager is returned for every media item the factory asks about.
            mediaSourceFactory.setDrmSessionManagerProvider { mediaItem ->
                drmSessionManager
            }
        }

        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
    }

    override fun onPlaybackSuppressionReasonChanged(reason: Int) {
        super<Player.Listener>.onPlaybackSuppressionReasonChanged(reason)
        APLogger.info(TAG, "OnPlaybackSuppressionReasonChanged: $reason")
        // On transient audio-focus loss this remembers whether playback was requested. When
        // suppression ends, play is called only if that flag is still set. Other reasons are only
        // logged.
        when (reason) {
            Player.PLAYBACK_SUPPRESSION_REASON_NONE -> {
                if (playOnSuppressionEnd) {
                    play()
                }
            }
            Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> {
                playOnSuppressionEnd = playWhenReady
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Only falling behind the live window is handled: playback restarts from the default
        // position and the player is prepared again. Other errors reach only the listeners added
        // through attach.
        if (PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW == error.errorCode) {
            player.seekToDefaultPosition()
            player.prepare()
        }
    }

    override fun onPlayerErrorChanged(p0: PlaybackException?) {
        super<Player.Listener>.onPlayerErrorChanged(p0)
    }

    override fun onPlayerStateChanged(p0: Boolean, p1: Int) {
        super<Player.Listener>.onPlayerStateChanged(p0, p1)
    }

    override fun onPositionDiscontinuity(p0: Int) {
        super<Player.Listener>.onPositionDiscontinuity(p0)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // A seek that lands while buffering sets seeking and waits for onPlaybackStateChanged;
        // otherwise the seek is reported at once with the new position. A non-seek discontinuity
        // into an ad ends a pending seek.
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> {
                if (playbackState == Player.STATE_BUFFERING) {
                    seeking = true
                } else {
                    onSeekProcessed(newPosition.positionMs)
                }
            }

            else -> {
                if (seeking && player.isPlayingAd) {
                    // Interrupted seek, reset seeking state
                    onSeekProcessed()
                }
            }
        }
    }

    /**
     * Clears seeking and reports the given position to the listener, or the current content
     * position when none is given, along with duration, seekable duration and the live flag.
     */
    private fun onSeekProcessed(seekPosition: Long? = null) {
        seeking = false
        val position = seekPosition ?: player.getContentPosition().normalizeDuration()

        APLogger.debug(TAG, "onSeekProcessed: $position")
        listener?.sendSeekProcessed(
            position,
            player.getContentDuration().normalizeDuration(),
            contentSeekableDuration,
            player.isCurrentMediaItemLive,
        )
    }

    override fun onRenderedFirstFrame() {
        super<Player.Listener>.onRenderedFirstFrame()
    }

    override fun onRepeatModeChanged(p0: Int) {
        super<Player.Listener>.onRepeatModeChanged(p0)
    }

    override fun onShuffleModeEnabledChanged(p0: Boolean) {
        super<Player.Listener>.onShuffleModeEnabledChanged(p0)
    }

    override fun onSkipSilenceEnabledChanged(p0: Boolean) {
        super<Player.Listener>.onSkipSilenceEnabledChanged(p0)
    }

    override fun onSurfaceSizeChanged(p0: Int, p1: Int) {
        super<Player.Listener>.onSurfaceSizeChanged(p0, p1)
    }

    override fun onTimelineChanged(p0: Timeline, p1: Int) {
        super<Player.Listener>.onTimelineChanged(p0, p1)
        // Records the baseline time that getLiveCurrentPosition adds to its offset estimate.
        lastTimelineElapsed = SystemClock.elapsedRealtime()
    }

    override fun onTrackSelectionParametersChanged(p0: TrackSelectionParameters) {
        super<Player.Listener>.onTrackSelectionParametersChanged(p0)
    }

    override fun onVideoSizeChanged(p0: VideoSize) {
    }

    override fun onVolumeChanged(p0: Float) {
        super<Player.Listener>.onVolumeChanged(p0)
    }

    override fun onAudioAttributesChanged(p0: AudioAttributes) {
        super<Player.Listener>.onAudioAttributesChanged(p0)
    }

    override fun onAvailableCommandsChanged(p0: Player.Commands) {
        super<Player.Listener>.onAvailableCommandsChanged(p0)
    }

    override fun onCues(p0: List<Cue>) {
        super<Player.Listener>.onCues(p0)
    }

    override fun onDeviceInfoChanged(p0: DeviceInfo) {
        super<Player.Listener>.onDeviceInfoChanged(p0)
    }

    override fun onDeviceVolumeChanged(p0: Int, p1: Boolean) {
        super<Player.Listener>.onDeviceVolumeChanged(p0, p1)
    }

    /**
     * Widevine wins when both schemes are present. The !! throws if getMapOrNull gives null for a
     * key that is present. Unknown schemes log and yield null, so the source is built without DRM.
     */
    private fun selectDrmSessionManager(drmMap: Map<String, Any>, dataSourceFactory: HttpDataSource.Factory) : DefaultDrmSessionManager? {
        return when {
            drmMap.containsKey("widevine") -> {
                val widevineMap = drmMap.getMapOrNull("widevine")!!
                buildDrmSessionManager(C.WIDEVINE_UUID, widevineMap, dataSourceFactory)
            }

            drmMap.containsKey("playready") -> {
                val playreadyMap = drmMap.getMapOrNull("playready")!!
                buildDrmSessionManager(C.PLAYREADY_UUID, playreadyMap, dataSourceFactory)
            }

            else -> {
                APLogger.error(TAG, "No known DRM schemes in ${drmMap.keys.joinToString(", ")}")
                null
            }
        }
    }

    /**
     * A source resolved from the cache is prepared as-is with reuse set to true, and DRM setup is
     * skipped. Otherwise a non-empty DRM config selects a DRM manager, and a null or empty config
     * builds the source without one. The notification is started after preparation in every case.
     */
    private fun loadSourceInternal(mediaSource: MediaSource?, entry: Map<String, Any>, uri: Uri) {
        val dataSourceFactory = buildDataSourceFactory()
        if (mediaSource != null) {
            prepareSource(mediaSource, dataSourceFactory, true)
        } else {
            MediaInfoExtractor.getDrmConfig(entry)?.let { drmMap ->
                if (drmMap.isNotEmpty()) {
                    val drmSessionManager = selectDrmSessionManager(drmMap, dataSourceFactory)
                    prepareSource(
                        createMediaSource(uri, dataSourceFactory, drmSessionManager),
                        dataSourceFactory,
                        false,
                    )
                } else {
                    // Empty map - no drm
                    prepareSource(createMediaSource(uri, dataSourceFactory, null), dataSourceFactory, false)
                }
            } ?: prepareSource(createMediaSource(uri, dataSourceFactory, null), dataSourceFactory, false)
        }
        startBackgroundNotification()
    }

    /**
     * Resets per-item seek, suppression and timing state before validation. validateEntry may
     * throw; it fills sourceUrl, headers and senderAdsUrl, which the following lines and
     * buildDataSourceFactory read. Lookup by entry id takes precedence over lookup by URI, and
     * preparation runs on the main thread.
     */
    override fun open(entry: Map<String, Any>) {
        setEntryInternal(entry)
        lastTimelineElapsed = -1
        playOnSuppressionEnd = false
        seeking = false
        validateEntry()


        // Fill other properties required for playback before passing entry to main thread
        val uri = Uri.parse(sourceUrl)
        val mediaSource = entry["id"]?.let { MediaSourceResolver.fromId(it.toString()) } ?: MediaSourceResolver.fromUri(uri)
        verifyMainThread { loadSourceInternal(mediaSource, entry, uri) }
    }

    private fun startBackgroundNotification() {
        // Runs only when now-playing is enabled, a session exists and no manager is active.
        if (notificationManager == null && nowPlayingEnabled && mediaSession != null) {
            val serviceIntent = PlayerService.createIntent(appContext)
            // A null service intent means background playback is unavailable, so no notification
            // is created.
            if (serviceIntent == null) {
                APLogger.error(TAG, "Background playback is not supported in current configuration")
                return
            }
            val notificationListener = object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                    this@PlayerExo.notificationListener?.onNotificationPosted(notificationId, notification, ongoing)
                }

                // Only a dismissal by the user pauses playback and tears down the notification and
                // service; a system cancellation is ignored.
                override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                    if (dismissedByUser) {
                        pause()
                        NotificationMediaControlsHelper.clear()
                        notificationManager?.setPlayer(null)
                        notificationManager = null
                        PlayerService.stop(appContext)
                    }
                }
            }
            // The foreground service is started before the notification manager is created and
            // bound to the player.
            runForegroundService(serviceIntent)
            notificationManager = NotificationMediaControlsHelper.createNotificationManager(this, appContext, mediaSession!!, notificationListener)
            notificationManager?.setPlayer(player)
        }
    }

    override fun pause() {
        verifyMainThread { pauseInternal() }
    }

    private fun pauseInternal() {
        player.setPlayWhenReady(false)
    }

    override fun play() {
        verifyMainThread { playInternal() }
    }

    private fun playInternal() {
        // With catch-up on, resuming a live item jumps to the edge first, unless live seeking is
        // enabled.
        if (liveCatchUpEnabled) {
            seekToLiveEdge()
        }
        player.setPlayWhenReady(true)
    }

    override fun release() {
        verifyMainThread { releaseInternal() }
    }

    /**
     * Plugins are told the player is dismissed while it still exists. Then ticks stop, the console
     * handler is removed, and the player and session are released. The ExoPlayer cannot be used
     * after release.
     */
    private fun releaseInternal() {
        PlayerDependencyPluginManager.playerDidDismiss(senderPluginAdapter)
        cancelProgressUpdates()
        ConsoleCommands.instance.unregister(consoleCommandHandler)
        NotificationMediaControlsHelper.clear()
        notificationManager = null
        player.release()
        mediaSession?.release()
    }

    override fun seekTo(timeMs: Long) {
        verifyMainThread { seekInternal(timeMs) }
    }

    private fun seekInternal(timeMs: Long) {
        APLogger.debug(TAG, "Seeking to ${timeMs}")
        // Ads block seeking. For on-demand items the seek start is reported before the player
        // seeks. For live items timeMs is an offset behind the edge and needs liveSeekEnabled.
        if (player.isPlayingAd) {
            APLogger.debug(TAG, "Seeking during ad, ignored")
            return
        }
        if (!player.isCurrentMediaItemLive) {
            notifySeekStarted(timeMs)
            player.seekTo(timeMs)
        } else {
            if (!liveSeekEnabled) {
                APLogger.warn(
                    TAG,
                    "Seeking on live content with liveSeekEnabled: false, ignoring",
                )
                return
            }
            seekLiveTo(timeMs)
        }
    }

    /**
     * Converts an offset behind the edge into a window position: with a default position of 60000
     * and timeMs of 15000 it seeks to 45000. An offset of 0 goes straight to the default position,
     * without a seek-start notice. The timing baseline is reset so getLiveCurrentPosition measures
     * from this seek.
     */
    private fun seekLiveTo(timeMs: Long) {
        if (timeMs == 0L) {
            player.seekToDefaultPosition()
        } else {
            val window = Timeline.Window()
            player.currentTimeline.getWindow(0, window)
            val position = window.defaultPositionMs - timeMs
            notifySeekStarted(timeMs)
            player.seekTo(position)
        }
        lastTimelineElapsed = SystemClock.elapsedRealtime()
    }

    /**
     * Reports the position before the seek and the requested target. For live items the target is
     * an offset behind the edge.
     */
    private fun notifySeekStarted(timeMs: Long) {
        listener?.onSeekStarted(
            contentPosition,
            timeMs,
            contentDuration,
            contentSeekableDuration,
            isCurrentWindowLive
        )
    }

    override fun setAudioLanguage(language: String?) {
        trackManager.setPreferredAudioLanguage(language)
    }

    override fun setAutoplay(autoplay: Boolean) {
        this.autoplay = autoplay
    }

    /**
     * Muting sets the volume to 0 and stops audio focus handling. Unmuting restores volume 1 and
     * turns focus handling back on with the same attributes.
     */
    override fun setMuted(muted: Boolean) {
        player.volume = if (muted) 0f else 1f
        player.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build(), !muted)
    }

    /**
     * Goes through play and pause, so live catch-up and main-thread posting apply.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            play()
        } else {
            pause()
        }

    }

    override fun setTextLanguage(language: String?) {
        trackManager.setPreferredTextLanguage(language)
    }

    override fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    override fun setVideoRate(rate: Float) {
        // Changes speed only; pitch stays at the PlaybackParameters default.
        player.playbackParameters = PlaybackParameters(rate)
    }

    /**
     * time is an absolute wall-clock time in ms, and the delay is its distance from now, so now +
     * 600000 fires in 10 minutes. Any earlier timer is cancelled first, and the pause runs on the
     * main looper.
     */
    override fun startSleepTimer(time: Double) {
        sleepTimerEnd = time.toLong()
        sleepTimerHandler?.removeCallbacksAndMessages(null)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            pauseFromTimer()
        }, sleepTimerEnd - System.currentTimeMillis())
        sleepTimerHandler = handler
    }

    override fun stop() {
        verifyMainThread { stopInternal() }
    }

    private fun seekToLiveEdge() {
        // Jumps only for live items while live seeking is off; with live seeking on, the current
        // offset is kept.
        if (!liveSeekEnabled && player.isCurrentMediaItemLive) {
            APLogger.debug(TAG, "Seeking live content to live edge")
            player.seekToDefaultPosition()
        }
    }

    private fun setEntryInternal(value: Map<String, Any>?) {
        entry = value
    }

    /**
     * Pauses without releasing the player or clearing the source, so play can resume later. Only
     * the notification and the service are dropped.
     */
    private fun stopInternal() {
        player.setPlayWhenReady(false)
        seeking = false
        NotificationMediaControlsHelper.clear()
        PlayerService.stop(appContext)
    }

    private fun buildMediaMetadata(player: Player): MediaMetadataCompat {
        // Metadata comes from the current entry, so it changes only when open sets a new one.
        return MediaInfoExtractor.buildMediaMetadata(entry)
    }

    // Merges side-loaded text track sources with the main source
    private fun mergeTextTrackSources(source: MediaSource, dataSourceFactory: HttpDataSource.Factory): MediaSource {
        // Returns the source unchanged when the entry has no text tracks or when none of them
        // yields a subtitle source. Otherwise the main source is placed first in a
        // MergingMediaSource, followed by each subtitle source. entry!! throws if no entry is set.
        return entry!!
            .let(MediaInfoExtractor::getTextTracks)
            ?.takeIf(List<*>::isNotEmpty)?.let { trackList ->
                val sources: List<MediaSource> = trackList.mapNotNull { trackData ->
                    TrackLanguageHelper.createSubtitleSource(trackData, dataSourceFactory)
                }.toMutableList().also {
                    if (it.isEmpty()) {
                        // This non-local return exits mergeTextTrackSources with the unmerged
                        // source.
                        return source
                    }
                }
                sources.toMutableList().apply{ add(0, source) }.let {
                    MergingMediaSource(*it.toTypedArray())
                }
            } ?: source
    }

    /**
     * Stores the bare source for senderMediaSource before subtitle and ad wrapping, and re-arms
     * the one-time live-edge jump. autoplay decides whether the new item starts on its own.
     */
    private fun prepareSource(source: MediaSource, dataSourceFactory: HttpDataSource.Factory, reuse: Boolean) {
        mediaSource = source
        liveResetDone = false
        val mergedSource = mergeTextTrackSources(source, dataSourceFactory)
        val mediaSourceWithAds = AdMediaSourceBuilder.build(
            mergedSource,
            entry!!,
            player,
            playerView,
            adForwarder,
            reuse,
        )
        player.setMediaSource(mediaSourceWithAds)
        player.prepare()
        player.setPlayWhenReady(autoplay)
    }

    private fun buildDataSourceFactory(): HttpDataSource.Factory {
        // Request headers come from headers, which validateEntry fills from the entry's cookies. A
        // factory is built at each load, so changes to userAgent or headers need a new open.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
            .apply {
                headers?.let { safeHeaders -> setDefaultRequestProperties(safeHeaders.map { it.key to it.value }.toMap()) }
        }
    }

    override fun canPlayInBackground(): Boolean {
        // Only allow background playback for audio
        return !OSUtil.isTv() && player.getVideoFormat() == null && notificationManager != null
    }

    override fun cancelSleepTimer() {
        sleepTimerHandler?.removeCallbacksAndMessages(null)
        sleepTimerEnd = 0
    }

    private fun scheduleProgressUpdates() {
        // Creates at most one subscription. A tick every second on the main thread reports
        // progress only while content is playing, no ad is running and no seek is pending.
        if (progressDisposable == null || progressDisposable!!.isDisposed) {
            progressDisposable = Observable.interval(
                1,
                TimeUnit.SECONDS,
                AndroidSchedulers.mainThread(),
            )
                .filter { isProgressActive() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    reportProgress()
                }
        }
    }

    private fun cancelProgressUpdates() {
        // The field is cleared before disposing, so a repeated call or scheduleProgressUpdates
        // sees no live subscription.
        progressDisposable?.let {
            progressDisposable = null
            it.dispose()
        }
    }

    private fun isProgressActive(): Boolean {
        return player.isPlaying && !player.isPlayingAd && !isSeeking
    }

    /**
     * Sends the live-aware content position, buffered position, seekable duration and duration to
     * the listener, and the position and duration to dependency plugins.
     */
    private fun reportProgress() {
        val position = contentPosition
        val duration = contentDuration
        listener?.onProgressUpdate(position, bufferedPosition, contentSeekableDuration, duration, isCurrentWindowLive)
        senderPluginAdapter?.let { adapter ->
            PlayerDependencyPluginManager.playerProgressUpdate(adapter, position, duration)
        }
    }

    override fun selectAudioTrackById(trackId: String) {
        trackManager.selectAudioTrackById(trackId)
    }

    override fun selectTextTrackById(trackId: String?) {
        // A null or empty id means subtitles off. While canUpdateTracks reports true, that command
        // is only logged and not applied. Any other id selects that track and shows subtitles.
        if (trackId.isNullOrEmpty()) {
            if (trackManager.canUpdateTracks()) {
                APLogger.debug(TAG, "Text track off command ignored: initial properties are not yet updated on RN")
            } else {
                enableSubtitles(false)
            }
            
        } else {
            trackManager.selectTextTrackById(trackId)
            enableSubtitles(true)
        }

    }

    override fun selectVideoTrackById(trackId: String?) {
        trackManager.selectVideoTrackById(trackId)
    }

    /**
     * Reads stop_playback_on_task_removal from the plugin configuration through
     * StringUtil.booleanValue. A missing configuration or key gives false.
     */
    fun stopOnTaskRemoval(): Boolean {
        return QuickBrickPlayerPlugin.getConfiguration()?.let { map ->
            map["stop_playback_on_task_removal"]?.let {
                StringUtil.booleanValue(it)
            }
        } ?: false
    }

    private fun pauseFromTimer() {
        // Calls the ExoPlayer directly, without pause's thread check; startSleepTimer runs it on
        // the main looper.
        player.pause()
    }

    /**
     * Checks entry, then entry.content, then content.src; each failure logs and throws when
     * throwOnInvalidEntry is set. Only a valid src updates sourceUrl, senderAdsUrl and headers, so
     * after a failure that is only logged they keep their previous values.
     */
    private fun validateEntry() {
        if (entry == null) {
            APLogger.error(TAG, "null entry passed to the player")
            if (throwOnInvalidEntry) throw IllegalArgumentException("null entry passed to the player")
        } else {
            (entry!!.getMapOrNull("content")).let { content ->
                if (content == null) {
                    APLogger.error(TAG, "null entry content passed to the player")
                    if (throwOnInvalidEntry) throw IllegalArgumentException("null entry content passed to the player")
                } else {
                    val src = content.getStringOrNull("src")
                    if (src.isNullOrEmpty()) {
                        APLogger.error(TAG, "null or empty src url passed to the player")
                        if (throwOnInvalidEntry) throw IllegalArgumentException("null or empty src url passed to the player")
                    } else {
                        APLogger.getLogger().info(TAG, "Loading source: $src", entry)
                        sourceUrl = src
                        senderAdsUrl = MediaInfoExtractor.getVideoAdsString(entry!!)
                        headers = MediaInfoExtractor.getCookies(entry!!)
                    }
                }
            }
        }
    }

    private fun Long.normalizeDuration(): Long {
        return normalizeDuration(this)
    }
}
