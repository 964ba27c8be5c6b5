/*
 * Keeps an in-memory map from content id to ExoPlayer Download and turns queue requests into
 * download requests sent to DownloaderService. The map is filled from the download index at
 * construction, then kept current by a DownloadManager listener that also forwards changes to an
 * optional IDownloadListener. Each queued item becomes a DownloaderHelperCallback whose
 * constructor picks a DownloadHelper by stream type and starts preparation. When preparation ends,
 * the request is added directly, or first gets an offline Widevine license on a coroutine and
 * carries the resulting key set id. Read methods report progress as a fraction through
 * normProgress.
 */
package com.calletro.downloader

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.DownloadMetadataParser
import app.playback.DrmHelper

/**
 * The downloadManager parameter is used only during construction: its index is kept and a listener
 * is registered on it, but no reference to the manager itself is stored.
 */
class DownloaderTracker(
    val context: Context,
    private val dataSourceFactory: DataSource.Factory,
    downloadManager: DownloadManager
) {
    /**
     * Receives notifyRemoved and notifyChanged keyed by content id; when null the events are
     * dropped, but the map is still updated.
     */
    var listener: IDownloadListener? = null
    /**
     * Keys are content ids decoded from each request's data bytes, not DownloadRequest ids, so
     * lookups by request id or uri have to scan the values.
     */
    var downloads: MutableMap<String, Download> = mutableMapOf()
    private var downloadIndex: DownloadIndex = downloadManager.downloadIndex
    /**
     * In-flight preparations; each entry removes itself in addDownloadToService or onPrepareError,
     * whichever ends its preparation.
     */
    private val pendingCallbacks = mutableSetOf<DownloaderHelperCallback>()

    init {
        downloadManager.addListener(DownloadManagerListener())
        // Runs during construction, so entries whose metadata is invalid or expired are sent for
        // removal before any caller sees the map.
        reloadDownloadsFromIndex()
    }

    private inner class DownloadManagerListener : DownloadManager.Listener {

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            // Decoding the id from the request data gives the same key that onDownloadChanged
            // stored, so the right entry is dropped; the state sent carries no progress.
            val contentId = DownloadMetadataParser.getIdFromBytes(download.request.data)
            downloads.remove(contentId)
            listener?.notifyRemoved(contentId, DownloadState(download.state))
        }

        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            val contentId = DownloadMetadataParser.getIdFromBytes(download.request.data)
            // Every change overwrites the entry, and this is also how a newly added download first
            // enters the map after the service accepts it.
            downloads[contentId] = download

            listener?.notifyChanged(
                contentId,
                DownloadState(
                    state = download.state,
                    progress = normProgress(download.percentDownloaded),
                    finalException = finalException
                )
            )
        }
    }

    fun createRenderersFactory(preferExtensionRenderer: Boolean): RenderersFactory {
        // Because isExtensionRendererEnabled returns false, the first branch always applies and
        // the mode is OFF whatever preferExtensionRenderer says.
        val extensionRenderersMode = when {
            !isExtensionRendererEnabled() -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            preferExtensionRenderer -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
        return DefaultRenderersFactory(context)
            .setExtensionRendererMode(extensionRenderersMode)
    }

    private fun isExtensionRendererEnabled() = false

    fun pauseDownloads() {
        // The false argument asks DownloadService to start without foreground mode.
        DownloadService.sendPauseDownloads(context, DownloaderService::class.java, false)
    }

    fun resumeDownloads() {
        DownloadService.sendResumeDownloads(
            context,
            DownloaderService::class.java,
            false
        )
    }

    /**
     * Returns null for an unknown key; progress comes back as a fraction from normProgress.
     */
    fun getDownloadState(downloadKey: String): DownloadState? =
        downloads[downloadKey]?.let { download ->
            DownloadState(download.state, normProgress(download.percentDownloaded))
        }

    /**
     * Merges only: entries missing from the list are kept. The parameter shadows the property,
     * hence this.downloads.
     */
    fun update(downloads: List<Download>) {
        downloads.forEach { download ->
            this.downloads[DownloadMetadataParser.getIdFromBytes(download.request.data)] = download
        }
    }

    /**
     * Builds a new map, so later changes to downloads are not reflected in the returned snapshot.
     */
    fun getAllStates(): Map<String, DownloadState> {
        return downloads.map { entry ->
            entry.key to DownloadState(
                state = entry.value.state,
                progress = normProgress(entry.value.percentDownloaded)
            )
        }.toMap()
    }

    /**
     * A failed download is treated the same as an unknown one and gives null.
     */
    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        val state = findDownloadByUri(uri)
        if (state != null && state.state != Download.STATE_FAILED) {
            return state.request
        }
        return null
    }

    fun getDownloadRequest(id: String): DownloadRequest? {
        val state = downloads[id]
        if (state != null && state.state != Download.STATE_FAILED) {
            return state.request
        }
        return null
    }

    /**
     * Linear scan over all values comparing Uri equality; with several matches the first in the
     * map's iteration order wins.
     */
    fun findDownloadByUri(uri: Uri?) =
        downloads.filter { it.value.request.uri == uri }.map { (_, v) -> v }.firstOrNull()


    /**
     * Only downloads in STATE_DOWNLOADING are sent for removal, yet every map entry is cleared, so
     * queued, paused or finished downloads stay in the service until a later onDownloadChanged
     * brings them back.
     */
    fun removeAllLoading() {
        for (download in downloads) {
            if (download.value.state == Download.STATE_DOWNLOADING) {
                removeDownloadFromService(download.value)
            }
        }
        downloads.clear()
    }

    @Throws(UnsupportedDrmException::class)
    fun queueDownload(uri: Uri, dataMap: HashMap<String, Any?>, name: String, callback: DownloaderManager.IEnqueuedCallback) {
        // Constructing the callback starts preparation at once; if its constructor throws, nothing
        // is added to the set.
        pendingCallbacks += DownloaderHelperCallback(uri, dataMap, name, callback)
        APLogger.info(TAG, "$name ($uri) is added to download queue")
    }

    @Throws(UnsupportedDrmException::class)
    fun enqueueDownload(name: String, dataMap: HashMap<String, Any?>, uri: Uri, callback: DownloaderManager.IEnqueuedCallback) {
        // Duplicates are checked only against tracked downloads, not against pendingCallbacks, so
        // two calls for the same uri before the first is added both proceed.
        if (findDownloadByUri(uri) != null) {
            APLogger.warn(TAG, "Download request for $uri is already exists")
            return
        }
        queueDownload(uri, dataMap, name, callback)
    }

    /**
     * Each instance drives one DownloadHelper from creation through preparation to either a
     * service request or a failure report to callback.
     */
    private inner class DownloaderHelperCallback @Throws(UnsupportedDrmException::class) constructor(
        val uri: Uri,
        val dataMap: HashMap<String, Any?>,
        val name: String,
        val callback: DownloaderManager.IEnqueuedCallback
    ) : DownloadHelper.Callback {
        private val scope = MainScope()
        /**
         * Set in init only when the "drm" entry is a non-empty map; a non-null value is what sends
         * onPrepared down the license path.
         */
        private var drm: MediaItem.DrmConfiguration? = null
        /**
         * True for progressive media, which skips audio and text language selection in
         * addDownloadToService.
         */
        private var isProgressive = false

        init {
            // If the "drm" entry is missing or not a map, drmData is null and the content is
            // treated as clear.
            @Suppress("UNCHECKED_CAST")
            val drmData = dataMap["drm"] as? Map<String, Any?>
            val drmSessionManager = drmData?.takeIf { it.isNotEmpty() }
                ?.let { constructItem ->
                    drm = DrmHelper.buildWidevineConfiguration(constructItem)
                    // drm is assigned before createDownloadHelper runs below, because that method
                    // reads callback.drm into the MediaItem.
                    DrmHelper.createDrmSessionManager(
                        constructItem,
                        dataSourceFactory
                    )
                }

            // The type is inferred from the uri, and an explicit MIME type is then set on the item
            // so the helper does not depend on it again.
            val helper = when (val type = Util.inferContentType(uri)) {
                C.TYPE_DASH -> createDownloadHelper(
                    this,
                    this@DownloaderTracker,
                    drmSessionManager,
                    "application/dash+xml"
                )
                C.TYPE_SS -> createDownloadHelper(
                    this,
                    this@DownloaderTracker,
                    drmSessionManager,
                    "application/vnd.ms-sstr+xml"
                )
                C.TYPE_HLS -> createDownloadHelper(
                    this,
                    this@DownloaderTracker,
                    drmSessionManager,
                    "application/x-mpegURL"
                )
                C.TYPE_OTHER -> {
                    isProgressive = true
                    // Progressive media uses the context overload, with no DRM session manager,
                    // renderers factory or MIME type.
                    DownloadHelper.forMediaItem(
                    context,
                    MediaItem.Builder().setUri(uri).build()
                )}
                else -> {
                    // Propagates out of the constructor and out of queueDownload to the caller.
                    throw IllegalStateException("Unsupported stream type: '$type'")
                }
            }
            // Preparation is asynchronous; the result arrives later through onPrepared or
            // onPrepareError.
            helper.prepare(this)
        }

        private fun createDownloadHelper(callback: DownloaderHelperCallback, downloaderTracker: DownloaderTracker, drmSessionManager: DefaultDrmSessionManager?, type: String): DownloadHelper {
            return DownloadHelper.forMediaItem(
                MediaItem.Builder()
                    .setUri(callback.uri)
                    .setMimeType(type)
                    .setDrmConfiguration(callback.drm)
                    .build(),
                DownloadHelper.getDefaultTrackSelectorParameters(downloaderTracker.context),
                downloaderTracker.createRenderersFactory(preferExtensionRenderer = false),
                downloaderTracker.dataSourceFactory,
                drmSessionManager
            )
        }

        /**
         * Also called from onPrepared and its coroutine, so every failure path releases the
         * helper, notifies the caller and drops this entry from pendingCallbacks.
         */
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            APLogger.error(TAG, "Failed to start download $name: $uri", e)
            Toast.makeText(context.applicationContext, "Failed to start download", Toast.LENGTH_LONG).show()
            helper.release()
            callback.onFailure(e)
            pendingCallbacks.remove(this)
        }

        /**
         * Three outcomes: add without a key when no DRM is configured or no track carries DRM
         * data, fail when no Widevine data is present, otherwise fetch a license first.
         */
        override fun onPrepared(helper: DownloadHelper) {
            val drm = this.drm
            if (drm == null) {
                addDownloadToService(helper)
                return
            }

            val drmFormat = findFirstDrmFormat(helper)
            if (drmFormat == null) {
                addDownloadToService(helper)
                return
            }

            // findFirstDrmFormat returns only formats whose drmInitData is non-null.
            val drmScheme = drmFormat.drmInitData!!
            if (!hasWidevineScheme(drmScheme)) {
                APLogger.error(TAG, "Downloading content where DRM scheme data is not located in the manifest is not supported")
                onPrepareError(helper, IOException("Downloading content where DRM scheme data is not located in the manifest is not supported"))
                return
            }

            APLogger.debug(TAG, "Downloading DRM key for $name: $uri")
            // The license calls run on the IO dispatcher, and the follow-up steps run back on the
            // main thread.
            scope.launch(Dispatchers.Main) {
                val offlineLicenseHelper = OfflineLicenseHelper
                    .newWidevineInstance(
                        drm.licenseUri.toString(),
                        drm.forceDefaultLicenseUri,
                        dataSourceFactory,
                        drm.licenseRequestHeaders,
                        DrmSessionEventListener.EventDispatcher()
                    )
                try {
                    val drmKeyId = withContext(Dispatchers.IO) {
                        offlineLicenseHelper.downloadLicense(drmFormat)
                    }
                    APLogger.debug(TAG, "Downloaded DRM key for $name: $uri")
                    val licenseDurationRemainingSec =
                        withContext(Dispatchers.IO) {
                            offlineLicenseHelper.getLicenseDurationRemainingSec(drmKeyId)
                        }
                    // The first value of the pair is the license time remaining in seconds, so
                    // adding the current epoch seconds gives an absolute expiry. For example, 3600
                    // remaining plus a current 1,700,000,000 stores "1700003600", as text, the
                    // form DownloadMetadataParser.isExpired reads. A value of Long.MAX_VALUE is
                    // never stored.
                    if (licenseDurationRemainingSec.first != Long.MAX_VALUE) {
                        dataMap["license_expiration_time"] =
                            (licenseDurationRemainingSec.first + System.currentTimeMillis() / 1000).toString()
                    }
                    // The playback duration is stored as a number, not as text, under the same
                    // condition as the expiry.
                    if (licenseDurationRemainingSec.first != Long.MAX_VALUE) {
                        dataMap["license_playback_duration_remaining"] =
                            licenseDurationRemainingSec.second
                    }
                    // The key set id is attached so the downloaded content can be played offline
                    // with the stored license.
                    addDownloadToService(helper, drmKeyId)
                } catch (e: DrmSession.DrmSessionException) {
                    APLogger.error(TAG, "Failed fetch DRM for download $name: $uri", e)
                    onPrepareError(helper, e)
                } catch (e: IOException) {
                    onPrepareError(helper, e)
                } finally {
                    // Releases the license helper on success and on both caught failures.
                    offlineLicenseHelper.release()
                }
            }
        }

        private fun addDownloadToService(helper: DownloadHelper, drmKeyId: ByteArray? = null) {
            // Serialized after the coroutine added the license fields, so they travel inside the
            // request data that getIdFromBytes and parseMetadata later read.
            val serializedDownloadData = DownloadMetadataParser.serialize(dataMap)
            if (!isProgressive) {
                val preferredAudioLanguage = getPreferredAudioLanguage()
                helper.addAudioLanguagesToSelection(preferredAudioLanguage)
                // The true argument also selects text tracks with an undetermined language.
                helper.addTextLanguagesToSelection(true, preferredAudioLanguage)
            }
            val downloadRequest = (if (drmKeyId == null) {
                helper.getDownloadRequest(serializedDownloadData)
            } else {
                helper.getDownloadRequest(serializedDownloadData).copyWithKeySetId(drmKeyId)
            })!!
            // The tracker's map is not updated here; the new download arrives through
            // onDownloadChanged.
            DownloadService.sendAddDownload(context, DownloaderService::class.java, downloadRequest, false)
            helper.release()
            APLogger.debug(TAG, "$name was prepared and added to the service")
            // The caller gets the request id, which differs from the content id used as the map
            // key.
            callback.onSuccess(downloadRequest.id)
            pendingCallbacks.remove(this)
        }

        /**
         * Walks periods, then renderer indices, then track groups, then formats, and returns the
         * first format carrying DRM init data.
         */
        private fun findFirstDrmFormat(helper: DownloadHelper): Format? {
            for (i in 0 until helper.periodCount) {
                val mappedTrackGroups = helper.getMappedTrackInfo(i)
                for (periodIndex in 0 until mappedTrackGroups.rendererCount) {
                    val trackGroups = mappedTrackGroups.getTrackGroups(periodIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups.get(groupIndex)
                        for (formatIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(formatIndex)
                            if (format.drmInitData != null) {
                                return format
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * A scheme counts only if it matches the Widevine UUID and also carries data.
         */
        private fun hasWidevineScheme(drmInitData: DrmInitData): Boolean {
            for (i in 0 until drmInitData.schemeDataCount) {
                val data = drmInitData.get(i)
                if (data.matches(C.WIDEVINE_UUID) && data.hasData()) {
                    return true
                }
            }
            return false
        }
    }

    private fun reloadDownloadsFromIndex() {
        try {
            // use closes the cursor even if parsing throws.
            downloadIndex.getDownloads()
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        val download = cursor.download
                        val dataMap = DownloadMetadataParser.parseMetadata(download.request.data, download)
                        if (dataMap == null) {
                            APLogger.error(TAG, "Invalid download removed ${download.request.uri}")
                            // Metadata that cannot be parsed is sent for removal and never enters
                            // the map.
                            removeDownloadFromService(download)
                        } else {
                            val contentId = DownloadMetadataParser.getId(dataMap)
                            if (DownloadMetadataParser.isExpired(dataMap)) {
                                APLogger.debug(TAG, "Expired download removed ${download.request.uri}")
                                removeDownloadFromService(download)
                                // Also drops any entry already held under this id, so an expired
                                // download never stays in the map.
                                downloads.remove(contentId)
                            } else {
                                downloads[contentId] = download
                            }
                        }

                    }
                }
        } catch (e: IOException) {
            // On failure the map keeps whatever was loaded before the error.
            APLogger.error(TAG, "Failed to query downloads", e)
        }
    }

    fun removeDownload(id: String) {
        // The map entry is removed at once; the later onDownloadRemoved finds it already gone and
        // only notifies the listener.
        downloads.remove(id)?.let { removeDownloadFromService(it) }
    }

    fun removeDownloadFromService(download: Download) {
        DownloadService.sendRemoveDownload(context, DownloaderService::class.java, download.request.id, false)
    }

    companion object {
        const val TAG = "DownloaderTracker"
        const val userPreferencesNamespace = "user_preferences"
        const val preferredAudioLanguageStorageKey = "preferred_audio_language"

        /**
         * Converts ExoPlayer's percentage to a fraction: 45.0 becomes 0.45. A value whose integer
         * part equals C.PERCENTAGE_UNSET passes through unchanged, and null stays null.
         */
        fun normProgress(progress: Float?) : Float? {
            return when {
                progress == null -> {
                    null
                }
                C.PERCENTAGE_UNSET == progress.toInt() -> {
                    progress
                }
                else -> {
                    (progress / 100)
                }
            }
        }

        /**
         * Uses the stored preference when present, otherwise the language of the app locale.
         */
        fun getPreferredAudioLanguage() = LocalStorage.get(preferredAudioLanguageStorageKey, userPreferencesNamespace) ?: AppData.getLocale().language
    }
}
