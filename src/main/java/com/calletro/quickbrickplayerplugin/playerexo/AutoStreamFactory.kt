/*
 * Chooses between HLS, DASH and progressive playback for each media item at the moment it is
 * prepared, not when it is created. createMediaSource returns an AutoMediaSource wrapper that has
 * no delegate yet. Its prepareSource opens the item's URI over HTTP and reads the Content-Type
 * header, or uses the forced MIME type in its place. If that value is missing or not recognised,
 * it reads the first bytes of the stream and looks for a playlist or manifest signature. The
 * chosen factory gets the stored DRM and load-error settings and then builds the delegate.
 * Listener and release calls made before preparation are queued and replayed once the delegate
 * exists; most other calls do nothing until then, and createPeriod throws.
 */
package com.calletro.quickbrickplayerplugin.playerexo

import android.os.Handler

import com.calletro.util.APLogger
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.TransferListener

import java.nio.charset.Charset

/**
 * Detects stream type using Content-Type header and falls back to peeking the stream content if needed.
 */
class AutoStreamFactory(private val httpDataSourceFactory: HttpDataSource.Factory) :
    MediaSource.Factory {

    companion object {
        private const val TAG = "AutoStreamFactory"
    }

    // Factory chosen for the most recently prepared stream
    private lateinit var factory: MediaSource.Factory
    /**
     * These settings are only stored here and are read during prepareSource, so a change made
     * after a source is prepared applies only to sources prepared later.
     */
    private var drmSessionManagerProvider: DrmSessionManagerProvider? = null
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy? = null
    private var dataSourceFactory: HttpDataSource.Factory? = null
    private var drmSessionManager: DrmSessionManager? = null
    private var forcedMimeType: String? = null

    /**
     * Each call returns a new wrapper, but every wrapper writes its choice into the one shared
     * factory field, so each preparation overwrites the previous choice.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource =
        AutoMediaSource(mediaItem)

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
        this.drmSessionManagerProvider = drmSessionManagerProvider
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
        return this
    }

    /**
     * This factory serves only DRM license requests; media loading and probing always use the
     * constructor's httpDataSourceFactory.
     */
    fun setHttpDataSourceFactory(dataSourceFactory: HttpDataSource.Factory?): MediaSource.Factory {
        this.dataSourceFactory = dataSourceFactory
        return this
    }

    fun setDrmSessionManager(drmSessionManager: DrmSessionManager?): MediaSource.Factory {
        this.drmSessionManager = drmSessionManager
        return this
    }

    /**
     * A forced value that matches none of the known patterns is still peeked, just like an
     * unrecognised header.
     */
    fun setForcedMimeType(forcedMimeType: String?): MediaSource.Factory {
        this.forcedMimeType = forcedMimeType
        return this
    }

    inner class AutoMediaSource(private val mediaItem: MediaItem) : MediaSource {

        private var delegate: MediaSource? = null
        /**
         * Holds calls made before the delegate exists, in the order they arrived; they are
         * replayed once and then cleared.
         */
        private val pendingActions = mutableListOf<() -> Unit>()

        override fun prepareSource(
            caller: MediaSource.MediaSourceCaller,
            mediaTransferListener: TransferListener?,
            playerId: PlayerId
        ) {
            // One connection serves both the header lookup and the byte peek, and the finally
            // block closes it whatever the outcome.
            val dataSource = httpDataSourceFactory.createDataSource()

            try {
                // Without a URI the factory field keeps what an earlier preparation chose, and
                // reading the lateinit field below throws if nothing has been chosen yet.
                val uri = mediaItem.localConfiguration?.uri

                if (uri != null) {
                    val spec = DataSpec.Builder()
                        .setUri(uri)
                        .build()

                    // open returns the resource length, or a negative value when the length is
                    // unknown, and makes the response headers readable.
                    val length = dataSource.open(spec)
                    // A forced MIME type takes the place of the server's Content-Type.
                    val contentType = forcedMimeType
                        ?: dataSource.responseHeaders["Content-Type"]?.getOrNull(0)

                    // Cases are checked top to bottom and the first match wins. contains is
                    // case-sensitive, so "application/vnd.apple.mpegurl; charset=UTF-8" selects
                    // HLS, while "application/x-mpegURL" matches nothing and is peeked.
                    factory = when {

                        contentType.isNullOrEmpty() -> {
                            APLogger.error(
                                TAG,
                                "Could not determine stream format $uri, peeking the stream"
                            )
                            peekMediaSourceFactory(length.toInt(), dataSource)
                        }

                        contentType.contains("x-mpegurl") ->
                            HlsMediaSource.Factory(httpDataSourceFactory)

                        contentType.contains("application/vnd.apple.mpegurl") ->
                            HlsMediaSource.Factory(httpDataSourceFactory)

                        // For example, "application/dash+xml" selects DASH.
                        contentType.contains("dash+xml") ->
                            DashMediaSource.Factory(httpDataSourceFactory)

                        else -> {
                            APLogger.error(
                                TAG,
                                "Content-Type $contentType is not explicitly handled, peeking the stream"
                            )
                            peekMediaSourceFactory(length.toInt(), dataSource)
                        }
                    }
                }

            } finally {
                dataSource.close()
            }

            // Apply configuration. The HTTP data source factory is that of the DRM license
            // requests, made by the default DRM session manager provider; a DRM session manager or
            // provider that is set replaces it.
            factory
                .apply { dataSourceFactory?.let { setDrmSessionManagerProvider(DefaultDrmSessionManagerProvider().apply { setDrmHttpDataSourceFactory(it) }) } }
                .apply { drmSessionManager?.let { manager -> setDrmSessionManagerProvider { manager } } }
                .apply { drmSessionManagerProvider?.let { setDrmSessionManagerProvider(it) } }
                .apply { loadErrorHandlingPolicy?.let { setLoadErrorHandlingPolicy(it) } }

            // The delegate must be assigned before the queued actions run, because each of them
            // reads delegate and would do nothing while it is null.
            delegate = factory.createMediaSource(mediaItem)

            // Queued actions run before the delegate's own prepareSource, so listeners are
            // attached before any events are raised.
            pendingActions.forEach { it() }
            pendingActions.clear()

            delegate?.prepareSource(caller, mediaTransferListener, playerId)
        }

        private fun peekMediaSourceFactory(
            length: Int,
            dataSource: HttpDataSource
        ): MediaSource.Factory {

            return try {
                // At most 256 bytes are read, which is enough to see an HLS or DASH signature. An
                // unknown (negative) length peeks the full 256 bytes; a zero length gives an empty
                // buffer, and that case falls to the progressive fallback.
                val size = if (length < 0) 256 else length.coerceAtMost(256)
                val buffer = ByteArray(size)

                // A single read may return fewer bytes than requested; the unread tail stays zero,
                // and only the prefix matters for the checks below.
                dataSource.read(buffer, 0, size)

                // Both signatures are ASCII, so any ASCII-compatible default charset decodes them
                // the same way.
                val text = String(buffer, Charset.defaultCharset())

                when {
                    // A byte-order mark or leading whitespace before "#EXTM3U" makes this check
                    // fail, and the stream then falls back to progressive.
                    text.startsWith("#EXTM3U", ignoreCase = true) -> {
                        HlsMediaSource.Factory(httpDataSourceFactory)
                    }

                    // A manifest that starts with an XML declaration, such as "<?xml version=...",
                    // does not match and is played as progressive.
                    text.startsWith("<MPD", ignoreCase = true) -> {
                        DashMediaSource.Factory(httpDataSourceFactory)
                    }

                    else -> {
                        APLogger.error(
                            TAG,
                            "Could not determine stream format, falling back to ProgressiveMediaSource"
                        )
                        ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    }
                }

            } catch (e: Exception) {
                // Any failure while reading, including a failed network read, is logged and
                // treated as progressive rather than passed on to prepareSource.
                APLogger.error(
                    TAG,
                    "Error while peeking the stream, falling back to ProgressiveMediaSource",
                    e
                )
                ProgressiveMediaSource.Factory(httpDataSourceFactory)
            }
        }

        /**
         * Runs the action at once when the delegate exists; otherwise it queues the action for
         * prepareSource to replay.
         */
        private fun runWhenSourceReady(action: () -> Unit) {
            if (delegate == null) pendingActions.add(action)
            else action()
        }

        override fun getMediaItem(): MediaItem =
            mediaItem

        override fun releaseSource(caller: MediaSource.MediaSourceCaller) {
            // A release that arrives before preparation is queued, so it runs on the new delegate
            // before that delegate is prepared.
            runWhenSourceReady { delegate?.releaseSource(caller) }
        }

        override fun disable(caller: MediaSource.MediaSourceCaller) {
            // Unlike listener and release calls, disable, enable and releasePeriod are simply
            // dropped when no delegate exists yet.
            delegate?.disable(caller)
        }

        override fun releasePeriod(mediaPeriod: MediaPeriod) {
            delegate?.releasePeriod(mediaPeriod)
        }


        override fun enable(
            caller: MediaSource.MediaSourceCaller
        ) {
            delegate?.enable(caller)
        }

        override fun addEventListener(
            handler: Handler,
            eventListener: MediaSourceEventListener
        ) = runWhenSourceReady {
            delegate?.addEventListener(handler, eventListener)
        }

        override fun removeEventListener(eventListener: MediaSourceEventListener) = runWhenSourceReady {
            delegate?.removeEventListener(eventListener)
        }

        override fun addDrmEventListener(
            handler: Handler,
            eventListener: DrmSessionEventListener
        ) = runWhenSourceReady {
            delegate?.addDrmEventListener(handler, eventListener)
        }

        override fun removeDrmEventListener(eventListener: DrmSessionEventListener) = runWhenSourceReady {
            delegate?.removeDrmEventListener(eventListener)
        }

        /**
         * Before preparation there is no delegate, so no error can be reported from here.
         */
        override fun maybeThrowSourceInfoRefreshError() {
            delegate?.maybeThrowSourceInfoRefreshError()
        }

        override fun createPeriod(
            id: MediaSource.MediaPeriodId,
            allocator: Allocator,
            startPositionUs: Long
        ): MediaPeriod {
            // Calling this before prepareSource throws NullPointerException, because the delegate
            // is still null.
            return delegate?.createPeriod(id, allocator, startPositionUs)!!
        }

    }
}
