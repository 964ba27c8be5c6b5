/*
 * Creates media sources whose concrete type is chosen only when playback is prepared.
 * createMediaSource returns a DeferredMediaSource. Its prepareSource opens the item's URI once and
 * picks an HLS or DASH factory from the Content-Type header. When the header is missing or
 * unrecognised, it reads up to 256 bytes of the body instead, and falls back to a progressive
 * factory. Settings given to the outer factory are only stored, then applied to the chosen factory
 * just before the real source is built. Listener and enable calls made earlier are queued and
 * replayed once the real source exists.
 */
package com.calletro.quickbrickplayerplugin.playerexo

import android.os.Handler
import com.calletro.util.APLogger
import com.google.android.exoplayer2.C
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
 * Media source factory that picks the media source type from the response Content-Type
 * or, when that is not conclusive, from the first few bytes of the stream.
 */
class AutoStreamMediaSourceFactory(
    private val httpDataSourceFactory: HttpDataSource.Factory,
) : MediaSource.Factory {
    companion object {
        private const val LOG_TAG = "AutoStreamFactory"
    }

    /**
     * Holds the factory chosen by the latest prepareSource of any DeferredMediaSource made here.
     * It is a field of the outer factory, so each preparation replaces the previous choice.
     */
    private lateinit var factory: MediaSource.Factory
    /**
     * These settings are only stored here and read in prepareSource. A change affects sources
     * prepared afterwards, not sources already built.
     */
    private var userAgent: String? = null
    private var drmSessionManager: DrmSessionManager? = null
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy? = null
    private var dataSourceFactoryOverride: HttpDataSource.Factory? = null
    private var drmSessionManagerProvider: DrmSessionManagerProvider? = null

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
        return this
    }

    /**
     * Declares DASH, HLS and other content. The actual choice is made per item at preparation, not
     * from this list.
     */
    override fun getSupportedTypes(): IntArray =
        intArrayOf(
            C.CONTENT_TYPE_DASH,
            C.CONTENT_TYPE_HLS,
            C.CONTENT_TYPE_OTHER,
        )

    /**
     * No network access happens here; the stream type is decided later, in prepareSource.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource = DeferredMediaSource(mediaItem)

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
        this.drmSessionManagerProvider = drmSessionManagerProvider
        return this
    }

    fun setDataSourceFactoryOverride(dataSourceFactory: HttpDataSource.Factory?): MediaSource.Factory {
        this.dataSourceFactoryOverride = dataSourceFactory
        return this
    }

    fun setDrmSessionManager(drmSessionManager: DrmSessionManager?): MediaSource.Factory {
        this.drmSessionManager = drmSessionManager
        return this
    }

    fun setUserAgent(userAgent: String?): MediaSource.Factory {
        this.userAgent = userAgent
        return this
    }

    inner class DeferredMediaSource(
        private val mediaItem: MediaItem,
    ) : MediaSource {
        // The actual source is only created in prepareSource, so calls made before that are queued.
        private var mediaSource: MediaSource? = null
        /**
         * Actions keep their call order and are replayed in that order by prepareSource, then
         * cleared.
         */
        private val pendingActions = mutableListOf<() -> Unit>()

        /**
         * Before prepareSource has built the real source, the action is queued. Afterwards it runs
         * at once against that source.
         */
        private fun runOrDefer(action: () -> Unit) {
            if (mediaSource == null) {
                pendingActions.add(action)
            } else {
                action()
            }
        }

        override fun addEventListener(
            handler: Handler,
            eventListener: MediaSourceEventListener,
        ) = runOrDefer {
            mediaSource?.addEventListener(handler, eventListener)
        }

        override fun removeEventListener(eventListener: MediaSourceEventListener) =
            runOrDefer {
                mediaSource?.removeEventListener(eventListener)
            }

        override fun addDrmEventListener(
            handler: Handler,
            eventListener: DrmSessionEventListener,
        ) = runOrDefer {
            mediaSource?.addDrmEventListener(handler, eventListener)
        }

        override fun removeDrmEventListener(eventListener: DrmSessionEventListener) =
            runOrDefer {
                mediaSource?.removeDrmEventListener(eventListener)
            }

        override fun enable(caller: MediaSource.MediaSourceCaller) =
            runOrDefer {
                mediaSource?.enable(caller)
            }

        override fun getMediaItem(): MediaItem = mediaItem

        /**
         * Release, disable and the refresh error check are not queued. Before prepareSource they
         * do nothing, because mediaSource is still null.
         */
        override fun releaseSource(caller: MediaSource.MediaSourceCaller) {
            mediaSource?.releaseSource(caller)
        }

        override fun disable(caller: MediaSource.MediaSourceCaller) {
            mediaSource?.disable(caller)
        }

        override fun maybeThrowSourceInfoRefreshError() {
            mediaSource?.maybeThrowSourceInfoRefreshError()
        }

        override fun prepareSource(
            caller: MediaSource.MediaSourceCaller,
            mediaTransferListener: TransferListener?,
            playerId: PlayerId,
        ) {
            // The probe uses a data source from the constructor's factory, not the override. The
            // finally block closes it whether the format came from headers, from peeking or an
            // exception.
            val dataSource = httpDataSourceFactory.createDataSource()
            try {
                val url = mediaItem.localConfiguration?.uri
                if (url != null) {
                    // open reports the resource length as a Long, narrowed to Int here.
                    // detectStreamFactory uses it only to size its peek buffer.
                    val bytes = dataSource.open(DataSpec.Builder().setUri(url).build()).toInt()
                    val headers = dataSource.responseHeaders
                    // Only the first header value is used. A missing header or an empty value list
                    // gives null, which leads to peeking.
                    val contentType = headers["Content-Type"]?.let { it.getOrNull(0) }
                    factory =
                        if (!contentType.isNullOrEmpty()) {
                            // Matching uses ignoreCase = false, so the substrings must appear in
                            // this exact case. For example, application/x-mpegurl selects HLS and
                            // application/dash+xml selects DASH.
                            when {
                                contentType.contains("x-mpegurl", false) -> HlsMediaSource.Factory(httpDataSourceFactory)
                                contentType.contains("application/vnd.apple.mpegurl", false) ->
                                    HlsMediaSource.Factory(
                                        httpDataSourceFactory,
                                    )
                                contentType.contains("dash+xml", false) -> DashMediaSource.Factory(httpDataSourceFactory)
                                else -> {
                                    APLogger.error(
                                        LOG_TAG,
                                        "Content-Type $contentType is not explicitly handled, peeking the stream",
                                    )
                                    // The already opened data source is passed in, so peeking
                                    // reads the start of the same response without a second
                                    // request.
                                    detectStreamFactory(bytes, dataSource)
                                }
                            }
                        } else {
                            APLogger.error(LOG_TAG, "Could not determine stream format $url, peeking the stream")
                            detectStreamFactory(bytes, dataSource)
                        }
                }
            } finally {
                dataSource.close()
            }

            // A local copy of the shared field, so the configuration below goes to the factory
            // just picked for this item.
            val mediaSourceFactory = factory
            // The user agent and data source override are those of the DRM license requests, made
            // by the default DRM session manager provider; a DRM session manager or provider that
            // is set replaces it.
            if (userAgent != null || dataSourceFactoryOverride != null) {
                mediaSourceFactory.setDrmSessionManagerProvider(DefaultDrmSessionManagerProvider().apply {
                    setDrmUserAgent(userAgent)
                    setDrmHttpDataSourceFactory(dataSourceFactoryOverride)
                })
            }
            // Each later call replaces the provider set before it. A fixed session manager
            // overrides the default provider, and an explicit provider, applied last, overrides
            // both.
            drmSessionManager?.let { manager -> mediaSourceFactory.setDrmSessionManagerProvider { manager } }
            drmSessionManagerProvider?.let {
                mediaSourceFactory.setDrmSessionManagerProvider(it)
            }
            // Applied only when a policy was set; otherwise the chosen factory keeps its own
            // default.
            loadErrorHandlingPolicy?.let { mediaSourceFactory.setLoadErrorHandlingPolicy(it) }

            mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
            // Queued listener and enable calls run after the real source exists and before it is
            // prepared, in their original order.
            pendingActions.forEach { it.invoke() }
            pendingActions.clear()
            mediaSource?.prepareSource(caller, mediaTransferListener, playerId)
        }

        /**
         * prepareSource must run first: before that mediaSource is null and the !! throws.
         */
        override fun createPeriod(
            id: MediaSource.MediaPeriodId,
            allocator: Allocator,
            startPositionUs: Long,
        ): MediaPeriod = mediaSource!!.createPeriod(id, allocator, startPositionUs)

        override fun releasePeriod(mediaPeriod: MediaPeriod) {
            mediaSource?.releasePeriod(mediaPeriod)
        }

        private fun detectStreamFactory(
            bytes: Int,
            dataSource: HttpDataSource,
        ): MediaSource.Factory =
            try {
                // An unknown length is reported as a negative value; peek the full window then.
                val buffer = ByteArray(if (bytes < 0) 256 else bytes.coerceAtMost(256))
                // A single read fills at most buffer.size bytes and may return fewer. For a
                // 1000-byte response the buffer is 256 bytes; for a 40-byte response it is 40
                // bytes.
                dataSource.read(buffer, 0, buffer.size)
                // The bytes are decoded with the platform default charset and searched without
                // regard to case. Text containing #EXTM3U selects HLS, text containing <MPD
                // selects DASH, and anything else gives a progressive source.
                val readContent = String(buffer, Charset.defaultCharset())
                when {
                    readContent.contains("#EXTM3U", true) -> HlsMediaSource.Factory(httpDataSourceFactory)
                    readContent.contains("<MPD", true) -> DashMediaSource.Factory(httpDataSourceFactory)
                    else -> {
                        APLogger.error(LOG_TAG, "Could not determine stream format, falling back to ProgressiveMediaSource")
                        ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    }
                }
            } catch (e: Exception) {
                // Any exception while reading or decoding also yields the progressive factory
                // instead of failing preparation.
                APLogger.error(LOG_TAG, "Error while peeking the stream, falling back to ProgressiveMediaSource", e)
                ProgressiveMediaSource.Factory(httpDataSourceFactory)
            }
    }
}
