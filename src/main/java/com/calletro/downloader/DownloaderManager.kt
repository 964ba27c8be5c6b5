/*
 * Holds one set of ExoPlayer download machinery for the app. It is built from a cache under the
 * external files directory, a download manager limited to one download at a time, and a tracker
 * that most public methods delegate to. Construction first upgrades legacy action files into the
 * download index, before the manager is built, because property initializers and init blocks run
 * in declaration order. Playback sources for downloaded items read through the same cache. A
 * streaming or progressive source is chosen by inferred content type, and an offline DRM session
 * is attached when the request carries a key set id.
 */
package com.calletro.downloader

import android.content.Context
import android.net.Uri
import com.calletro.downloader.util.legacy.ActionFileUpgradeUtil
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Executor
import app.playback.SingletonHolder

class DownloaderManager private constructor(context: Context) {
    private val appContext = context.applicationContext
    private val databaseProvider: DatabaseProvider = StandaloneDatabaseProvider(appContext)
    /**
     * getExternalFilesDir returns null when shared storage is unavailable; in that case the
     * internal files directory is used.
     */
    private val downloadDirectory =
        appContext.getExternalFilesDir(null) ?: appContext.filesDir
    /**
     * NoOpCacheEvictor never evicts, so downloaded content stays until it is removed. ExoPlayer
     * allows only one SimpleCache per folder at a time.
     */
    private val downloadCache = SimpleCache(
        File(downloadDirectory, "downloads"),
        NoOpCacheEvictor(),
        databaseProvider
    )
    private val userAgent = Util.getUserAgent(appContext, OSUtil.getApplicationName())

    interface IEnqueuedCallback {
        fun onSuccess(id: String)
        fun onFailure(e: Exception)
    }

    companion object :
        SingletonHolder<DownloaderManager, Context>(::DownloaderManager)

    /**
     * This block sits above downloadManager's initializer, so the legacy files are merged into the
     * index before the manager reads it. Entries from "actions" are added as they were, while
     * those from "tracked_actions" are added as completed.
     */
    init {
        val downloadIndex =
            DefaultDownloadIndex(databaseProvider)
        upgradeActionFile(
            "actions",
            downloadIndex,
            false)
        upgradeActionFile(
            "tracked_actions",
            downloadIndex,
            true)
    }

    /**
     * The executor runs each task directly on the thread that submits it, and at most one download
     * runs at once.
     */
    val downloadManager: DownloadManager =
        DownloadManager(
            context,
            databaseProvider,
            downloadCache,
            buildHttpFactoryBuilder(),
            Executor { runnable -> runnable.run() }
        ).apply {
            setMaxParallelDownloads(
                1
            )

        }

    /**
     * The tracker needs downloadManager, so this declaration must stay below it; otherwise that
     * property would still be unset when the tracker is built.
     */
    private val tracker: DownloaderTracker =
        DownloaderTracker(
            context,
            buildUpstreamFactory(),
            downloadManager
        )

    /**
     * Reads from the download cache first and falls back to the network through the default data
     * source on a miss. Each call builds a new factory.
     */
    private fun buildUpstreamFactory(): DataSource.Factory {
        return buildCacheFactoryBuilder(
            DefaultDataSource.Factory(appContext, buildHttpFactoryBuilder()),
            downloadCache
        )
    }

    fun getAllStates(): Map<String, DownloadState> = tracker.getAllStates()
    fun getDownloadState(key: String): DownloadState? =
        tracker.getDownloadState(key)

    fun getListener(): IDownloadListener? = tracker.listener

    fun setListener(listener: IDownloadListener?) {
        tracker.listener = listener
    }

    fun pauseDownloads() {
        tracker.pauseDownloads()
    }

    fun removeAllLoading() {
        tracker.removeAllLoading()
    }

    fun removeDownload(id: String) {
        tracker.removeDownload(id)
    }

    fun resumeDownloads() {
        tracker.resumeDownloads()
    }

    fun update(downloads: List<Download>) {
        tracker.update(downloads)
    }

    /**
     * Yields null when the tracker has no request for this id. DASH, SmoothStreaming and HLS
     * requests go through createMediaSourceForRequest; anything else is played as a progressive
     * file over the cache-backed factory.
     */
    fun createMediaSource(id: String): MediaSource? {
        val download = tracker.getDownloadRequest(id)
        return download?.let {
            val type = Util.inferContentType(
                it.uri, it.mimeType
            )
            // 0, 1 and 2 are the DASH, SmoothStreaming and HLS stream types
            if (type == C.TYPE_DASH || type == C.TYPE_SS || type == C.TYPE_HLS) {
                createMediaSourceForRequest(it)
            }
            else {
                ProgressiveMediaSource.Factory(buildUpstreamFactory()).createMediaSource(MediaItem.fromUri(it.uri))
            }
        }
    }

    /**
     * Uses the same source choice as the id overload, but the request is looked up by its URI.
     */
    fun createMediaSource(uri: Uri): MediaSource? {
        val download = tracker.getDownloadRequest(uri)
        return download?.let {
            val type = Util.inferContentType(
                it.uri, it.mimeType
            )
            // 0, 1 and 2 are the DASH, SmoothStreaming and HLS stream types
            if (type == C.TYPE_DASH || type == C.TYPE_SS || type == C.TYPE_HLS) {
                createMediaSourceForRequest(it)
            }
            else {
                ProgressiveMediaSource.Factory(buildUpstreamFactory()).createMediaSource(MediaItem.fromUri(it.uri))
            }
        }
    }

    private fun buildHttpFactoryBuilder(): DefaultHttpDataSource.Factory {
        return DefaultHttpDataSource.Factory().setUserAgent(userAgent)
    }

    private fun buildCacheFactoryBuilder(
        upstream: DataSource.Factory,
        cache: Cache
    ): CacheDataSource.Factory {
        // Cached data is read with plain file access. With FLAG_IGNORE_CACHE_ON_ERROR, a cache
        // read error makes the request continue from upstream instead of failing.
        return CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream).setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setFlags(
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
            )
    }

    /**
     * The annotation declares UnsupportedDrmException for Java callers. How the request is queued,
     * and when the callback fires, is decided by the tracker.
     */
    @Throws(UnsupportedDrmException::class)
    fun enqueueDownload(
        name: String,
        data: HashMap<String, Any?>,
        uri: Uri,
        callback: IEnqueuedCallback
    ) {
        tracker.enqueueDownload(name, data, uri, callback)
    }

    private fun createMediaSourceForRequest(request: DownloadRequest): MediaSource {
        // keySetId holds offline DRM keys saved with the download. Without it, the source is built
        // with no DRM session manager.
        val drmInitData = request.keySetId
        if (drmInitData == null) {
            return DownloadHelper.createMediaSource(
                request, buildUpstreamFactory()
            )
        } else {
            val drmSessionManager = DefaultDrmSessionManager.Builder()
                .build(LocalMediaDrmCallback(drmInitData))
                .apply {
                    // The mode is set with the stored key set id before the manager is handed to
                    // the source, so sessions use those saved keys.
                    setMode(
                        0, drmInitData
                    )
                }
            return DownloadHelper.createMediaSource(
                request, buildUpstreamFactory(), drmSessionManager
            )
        }
    }

    private fun upgradeActionFile(
        fileName: String, downloadIndex: DefaultDownloadIndex, addNewDownloadsAsCompleted: Boolean
    ) {
        // A failed upgrade is only logged, and construction of the manager continues.
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                File(
                    downloadDirectory, fileName
                ),
                null,
                downloadIndex,
                true,
                addNewDownloadsAsCompleted
            )
        } catch (e: IOException) {
            APLogger.error("DownloaderManager", "Failed to upgrade action file: $fileName", e)
        }
    }
}
