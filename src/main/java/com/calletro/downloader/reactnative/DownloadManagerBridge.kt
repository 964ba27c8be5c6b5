/*
 * Exposes the shared DownloaderManager to JavaScript as a React Native module. The @ReactMethod
 * calls forward to the manager and answer through promises, and the listener set in initialize
 * pushes later changes as device events. Every state sent to JS, in a promise result or an event,
 * passes through mapStatus, which folds the player library's download states into four names.
 * Enqueue results arrive later through EnqueueCallback, which settles the promise the JS caller
 * holds. Events flow only between initialize and invalidate.
 */
package com.calletro.downloader.reactnative

import android.net.Uri
import app.playback.NotificationPermissionHelper
import com.calletro.downloader.DownloadState
import com.calletro.downloader.DownloaderManager
import com.calletro.downloader.IDownloadListener
import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.exoplayer2.offline.Download

class DownloadManagerBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Module name seen by JavaScript; EnqueueCallback also uses it as its log tag.
         */
        private const val NAME = "OfflineContentModule"
    }

    private val manager = DownloaderManager.getInstance(reactContext.applicationContext)

    override fun getName(): String {
        return NAME
    }

    // maps the numeric download state to the name used on the JS side
    fun mapStatus(status: Int): String {
        // Several states collapse together: REMOVING and STOPPED both read as NOT_EXISTS, and
        // QUEUED and RESTARTING both read as PREPARING, so JS cannot tell them apart. Any other
        // value throws instead of falling back to a default.
        return when (status) {
            Download.STATE_DOWNLOADING -> "IN_PROGRESS"
            Download.STATE_COMPLETED -> "COMPLETED"
            Download.STATE_FAILED -> "ERROR"
            Download.STATE_REMOVING -> "NOT_EXISTS"
            Download.STATE_QUEUED -> "PREPARING"
            Download.STATE_STOPPED -> "NOT_EXISTS"
            Download.STATE_RESTARTING -> "PREPARING"

            else -> {
                throw Exception("Unknown state $status")
            }
        }
    }

    @ReactMethod
    fun cancel(downloadId: String, promise: Promise) {
        // The promise resolves with a fixed NOT_EXISTS state as soon as removal is requested; it
        // does not wait for the removal to finish.
        manager.removeDownload(downloadId)
        val result = WritableNativeMap().apply {
            putString("identifier", downloadId)
            putString("state", mapStatus(Download.STATE_REMOVING))
        }
        promise.resolve(result)
    }

    @ReactMethod
    fun delete(downloadId: String, promise: Promise) {
        // Behaves exactly like cancel: removes the download and answers NOT_EXISTS.
        manager.removeDownload(downloadId)
        val result = WritableNativeMap().apply {
            putString("identifier", downloadId)
            putString("state", mapStatus(Download.STATE_REMOVING))
        }
        promise.resolve(result)
    }

    @ReactMethod
    fun enqueue(data: ReadableMap, promise: Promise) {
        try {
            // A missing title, src or id makes !! throw, and the catch turns that into a rejected
            // promise.
            val tag = data.getString("title")!!
            val src = data.getString("src")!!
            val srcUri = Uri.parse(src)
            val downloadId = data.getString("id")!!
            // The whole input map, including the three fields read above, goes to the manager as
            // metadata.
            val metadata = data.toHashMap()
            val callback = EnqueueCallback(
                    identifier = downloadId,
                    promise = promise,
                    bridge = this
            )

            // The promise is not settled here; EnqueueCallback resolves or rejects it once the
            // manager reports back.
            manager.enqueueDownload(
                    name = tag,
                    data = metadata,
                    uri = srcUri,
                    callback = callback
            )
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getAllStates(promise: Promise) {
        val results = WritableNativeArray()
        // Each entry becomes {identifier, state, progress}, and progress is left out rather than
        // sent as zero when the manager has none.
        manager.getAllStates().forEach {
            val downloadState = WritableNativeMap().apply {
                putString("identifier", it.key)
                putString("state", mapStatus(it.value.state))
                it.value.progress?.let {
                    putDouble("progress", it.toDouble())
                }
            }
            results.pushMap(downloadState)
        }
        promise.resolve(results)
    }

    // DownloaderManager pauses and resumes all downloads together.
    @ReactMethod
    fun pauseDownloads() {
        manager.pauseDownloads()
    }

    @ReactMethod
    fun resumeDownloads() {
        manager.resumeDownloads()
    }

    @ReactMethod
    fun getState(downloadId: String, promise: Promise) {
        val downloadState = manager.getDownloadState(downloadId)
        if (downloadState == null) {
            // Unknown ids reject with code not_found; the resolved map carries no identifier
            // field, unlike the other results.
            promise.reject("not_found", "Download $downloadId is not found")
        } else {
            val result = WritableNativeMap().apply {
                putString("state", mapStatus(downloadState.state))
                downloadState.progress?.let {
                    putDouble("progress", it.toDouble())
                }
            }
            promise.resolve(result)
        }
    }

    override fun initialize() {
        super.initialize()
        manager.setListener(object : IDownloadListener {
            // Looked up once, when initialize builds the listener, and reused for every event.
            private val emitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

            override fun notifyChanged(entryId: String, download: DownloadState) {
                val state = WritableNativeMap().apply {
                    putString("identifier", entryId)
                    putString("state", mapStatus(download.state))
                    download.progress?.let {
                        putDouble("progress", it.toDouble())
                    }
                }

                // Only DOWNLOADING goes out as a progress event; every other state goes out as a
                // state change. For example, a FAILED download sends ItemStateChanged with state
                // ERROR.
                if (download.state == Download.STATE_DOWNLOADING) {
                    emitter.emit("OfflineContentModule:ItemProgressChanged", state)
                } else {
                    emitter.emit("OfflineContentModule:ItemStateChanged", state)
                }
            }

            override fun notifyRemoved(entryId: String, download: DownloadState) {
                val state = WritableNativeMap().apply {
                    putString("identifier", entryId)
                    // Removal always reports NOT_EXISTS without progress, whatever the passed
                    // DownloadState holds.
                    putString("state", "NOT_EXISTS")
                }

                emitter.emit("OfflineContentModule:ItemStateChanged", state)
            }
        })
    }

    override fun invalidate() {
        super.invalidate()
        // The listener holds this module's React context, so it goes with the context.
        manager.setListener(null)
    }

    private class EnqueueCallback constructor(
            private val identifier: String,
            private val promise: Promise,
            private val bridge: DownloadManagerBridge
    ) : DownloaderManager.IEnqueuedCallback {
        override fun onFailure(e: Exception) {
            APLogger.error(NAME, "Failed to enqueue $identifier", e)
            promise.reject(e)
        }

        override fun onSuccess(id: String) {
            // The manager's request ID is only logged; JS gets back the identifier it supplied.
            APLogger.debug(NAME, "Enqueued $identifier with DownloaderManager request ID $id")
            val state = WritableNativeMap().apply {
                putString("identifier", identifier)
                putString("state", bridge.mapStatus(0))
            }

            promise.resolve(state)

            // Notification permission is asked for only after a successful enqueue and only while
            // an activity is attached; with no activity the request is skipped.
            bridge.currentActivity?.let {
                NotificationPermissionHelper.requestNotificationPermission(it)
            }
        }
    }
}
