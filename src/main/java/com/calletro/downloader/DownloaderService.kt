/*
 * Runs ExoPlayer's foreground download service and draws its notifications. The service takes its
 * DownloadManager from the DownloaderManager singleton. It listens to that manager for finished or
 * failed downloads, and on the EventBus for a permission-granted event that recreates the channel
 * and refreshes the foreground notification. Each time the base service asks for the foreground
 * notification, the current download list goes to DownloaderManager first, then the inner
 * DownloadNotificationHelper sums it into one ongoing progress notification with a Cancel action.
 * That helper reuses one NotificationCompat.Builder for progress, completed and failed
 * notifications, so each build sets the icon, text, style, progress, ongoing flag, timestamp and
 * actions again.
 */
package com.calletro.downloader

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import com.calletro.downloader.receiver.DownloaderNotificationReceiver
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.Subscribe
import com.calletro.eventbus.subscribeObject
import com.calletro.eventbus.unsubscribeObject
import com.calletro.util.APLogger
import com.calletro.util.LocalizationHelper
import com.calletro.util.OSUtil
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import app.playback.DownloadMetadataParser
import androidx.core.app.NotificationCompat

/**
 * Foreground notification id 1, refreshed every 250 ms on the download_channel channel; the
 * companion's notificationId counter also starts at 1, so result notifications begin at 2.
 */
class DownloaderService :
    DownloadService(
        1,
        250L,
        "download_channel", R.string.download_notifications_channel_name, R.string.download_notifications_channel_hint
    ), DownloadManager.Listener {
    /**
     * Read by getForegroundNotification and onDownloadChanged, which both run only after onCreate
     * has set it.
     */
    private lateinit var notificationHelper: DownloadNotificationHelper

    /**
     * Created on first use, when the first progress notification serializes its id map.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    override fun getDownloadManager(): DownloadManager {
        return DownloaderManager.getInstance(applicationContext).downloadManager
    }

    /**
     * The base service calls this with the full current download list on each refresh;
     * notMetRequirements is not used, so unmet requirements do not change the notification.
     */
    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        // DownloaderManager gets the list on every refresh, before any notification work.
        DownloaderManager.getInstance(applicationContext).update(downloads)

        return notificationHelper.buildProgressNotification(
            R.drawable.download_icon, null, downloads
        )
    }

    override fun onCreate() {
        APLogger.info(TAG, "Download service started")
        // super.onCreate posts its first request for the foreground notification to the main
        // looper, so notificationHelper, set right after it, exists by then.
        super.onCreate()
        notificationHelper = DownloadNotificationHelper(this, "download_channel")
        // Needed for onDownloadChanged; onDestroy removes the listener before super.onDestroy, in
        // reverse of this order.
        downloadManager.addListener(this)
        // Subscribes under the same tag that onDestroy unsubscribes, so the event handler below
        // only runs while the service exists.
        EventBus.instance.subscribeObject(this, "NotificationPermissionHelper")
    }

    override fun onDestroy() {
        EventBus.instance.unsubscribeObject(this, "NotificationPermissionHelper")
        downloadManager.removeListener(this)
        super.onDestroy()
    }

    @Subscribe
    fun onNotificationPermissionsGranted(event: NotificationPermissionsGrantedEvent) {
        // The channel is created again before the foreground notification is rebuilt, so the
        // refreshed notification has a channel to post to.
        ensureChannel(this)
        invalidateForegroundNotification()
    }

    /**
     * Carries no data; only its type routes the event to onNotificationPermissionsGranted.
     */
    class NotificationPermissionsGrantedEvent {}

    /**
     * A request without a readable title gives an empty string, which the notifications then show
     * as their title.
     */
    private fun decodeDownloadId(download: Download): String {
        return DownloadMetadataParser.getTitleFromBytes(download.request.data) ?: ""
    }

    /**
     * Inner, so it can use the service's gson, decodeDownloadId, getString and resources.
     */
    private inner class DownloadNotificationHelper(context: Context, channelId: String) {
        private val context: Context
        /**
         * Shared by every notification this helper builds, so a setting from one build stays
         * unless the next build sets it again.
         */
        private val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        private val localization: LocalizationHelper

        init {
            this.context = context.applicationContext
            // pluginId comes from the companion object.
            localization = LocalizationHelper.fromPluginId(pluginId)
        }

        fun buildProgressNotification(
            smallIcon: Int,
            contentIntent: PendingIntent?,
            downloads: MutableList<Download>
        ): Notification {
            val intent = Intent(context, DownloaderNotificationReceiver::class.java)
            intent.setAction(ACTION_DELETE)
            val downloadIdMap = mutableMapOf<String, String>()
            var total = 0f
            var downloadTaskCount = 0
            // Stays true only while no downloading or restarting download reports a known
            // percentage.
            var allIndeterminate = true
            var allIndeterminateCompleted = false // whether any counted download has downloaded bytes

            var progressCompleted : Long = 0 //bytes
            var progressTotal : Long = 0 //bytes

            // Every download gets a map entry whatever its state; only downloading and restarting
            // ones count toward progress.
            for (i in 0..<downloads.size) {
                val download = downloads[i]
                val downloadId = decodeDownloadId(download)
                // Keys are request ids, so downloads with the same title (or both without one,
                // giving "") are each listed.
                downloadIdMap.put(download.request.id, downloadId)
                when (download.state) {
                    // downloading (2) or restarting (7)
                    Download.STATE_DOWNLOADING, Download.STATE_RESTARTING -> {
                        val downloadProgress = download.percentDownloaded
                        if (downloadProgress != -1f) {
                            // Only known percentages are summed, but the average below divides by
                            // every counted task: 40% plus one unknown gives 40 / 2 = 20.
                            total += downloadProgress
                            allIndeterminate = false
                        }
                        allIndeterminateCompleted =
                            allIndeterminateCompleted || download.bytesDownloaded>0
                        downloadTaskCount++

                        if (download.state == Download.STATE_DOWNLOADING) {
                            // Byte totals come only from STATE_DOWNLOADING; restarting downloads
                            // join the percentage average but not the MB text.
                            progressCompleted += download.bytesDownloaded
                            val serverContentLengthTotal = download.contentLength
                            // Estimates the full size from the share already fetched, e.g. 50 MB
                            // at 25% gives 200 MB. With percentDownloaded unknown (-1) or 0 there
                            // is no estimate, and the download adds nothing to the total.
                            val estimatedTotal  = if (download.percentDownloaded > 0) (download.bytesDownloaded / download.percentDownloaded * 100).toLong() else 0L
                            // This local total shadows the outer percentage sum; it is the byte
                            // size added to progressTotal, taken from contentLength when the
                            // server gave one.
                            val total  = if (serverContentLengthTotal == -1L) estimatedTotal else serverContentLengthTotal

                            progressTotal += total

                            // unknown content length or a progressive (non-adaptive) stream
                            if(-1L == download.contentLength || isOtherContentType(download)){
                                // For these downloads the app's listener is told the state and
                                // normalized progress directly, keyed by the id read from the
                                // request data.
                                val pluginId = DownloadMetadataParser.getIdFromBytes(download.request.data)
                                DownloaderManager.getInstance(this@DownloaderService).getListener()?.notifyChanged(pluginId,
                                    DownloadState(download.state, DownloaderTracker.normProgress(download.percentDownloaded))
                                )
                            }
                        }
                    }
                    else -> continue
                }
            }

            val progress: Int
            val indeterminate : Boolean

            if (downloadTaskCount > 0) {
                // Average over counted downloads, truncated to Int: 10% and 15% sum to 25, and 25
                // / 2 gives 12.
                progress = (total / downloadTaskCount).toInt()
                // The bar is indeterminate only when no counted download has a percentage and at
                // least one has fetched bytes; with nothing fetched it stays determinate at 0.
                indeterminate = allIndeterminate && allIndeterminateCompleted
            } else {
                progress = 0
                // With no downloading or restarting download, an empty bar is shown as
                // indeterminate.
                indeterminate = true
            }


            // The request-id-to-title map travels as JSON so DownloaderNotificationReceiver can
            // act on every listed download when Cancel is pressed.
            intent.putExtra("DOWNLOAD_ID", gson.toJson(downloadIdMap))
            // FLAG_UPDATE_CURRENT with the fixed request code 0 keeps one broadcast PendingIntent
            // whose extras are replaced on each rebuild; the Cancel action added once in
            // addCancelAction relies on that.
            var pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT
            // Android 12 (S) and later require a mutability flag on PendingIntents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingFlags = pendingFlags or PendingIntent.FLAG_IMMUTABLE
            }
            val deleteIntent = PendingIntent.getBroadcast(context, 0, intent, pendingFlags)
            // The title is shown only when the downloads seen share one title; with several titles
            // (or no download) it starts empty and may show just the byte totals.
            var title = downloadIdMap.values.distinct().singleOrNull() ?: ""

            if(progressTotal > 0){
                // Integer division gives whole MB: 52428800 of 209715200 bytes reads "50/200 MB".
                // Without a shared title the text starts at the colon.
                title += ": ${progressCompleted/1024/1024}/${progressTotal/1024/1024} MB"
            }

            // The maximum of 100 matches the percentages; the notification is ongoing, shows no
            // timestamp and carries the Cancel intent.
            return buildNotificationWithOptions(
                smallIcon,
                contentIntent,
                title,
                null,
                100,
                progress,
                indeterminate,
                true,
                false,
                deleteIntent
            )
        }

        // content type 4 marks a stream that is neither DASH, HLS nor SmoothStreaming
        private fun isOtherContentType(download: Download): Boolean =
            4 ==
                    Util.inferContentType(download.request.uri, download.request.mimeType)

        /**
         * The download's title becomes the notification title, and the localized message, with the
         * string resource as fallback, becomes the text.
         */
        fun buildDownloadCompletedNotification(
            smallIcon: Int,
            contentIntent: PendingIntent?,
            downloadedId: String
        ): Notification {
            return buildNotification(
                smallIcon,
                contentIntent,
                downloadedId,
                localization.get("msg_download_completed", getString(R.string.exo_download_completed))
            )
        }

        fun buildDownloadFailedNotification(
            smallIcon: Int,
            contentIntent: PendingIntent?,
            downloadedId: String
        ): Notification {
            return buildNotification(
                smallIcon,
                contentIntent,
                downloadedId,
                localization.get("msg_download_failed", getString(R.string.exo_download_failed))
            )
        }

        /**
         * A zero maximum and progress with a determinate flag show no bar. The notification is not
         * ongoing, shows a timestamp, and its null delete intent makes addCancelAction remove
         * Cancel.
         */
        private fun buildNotification(
            smallIcon: Int,
            contentIntent: PendingIntent?,
            title: String?,
            text: String?
        ): Notification {
            return buildNotificationWithOptions(
                smallIcon,
                contentIntent,
                title,
                text,
                0,
                0,
                false,
                false,
                true,
                null
            )
        }

        private fun buildNotificationWithOptions(
            smallIcon: Int,
            contentIntent: PendingIntent?,
            title: String?,
            text: String?,
            maxProgress: Int,
            currentProgress: Int,
            indeterminateProgress: Boolean,
            onGoing: Boolean,
            showWhen: Boolean,
            deleteIntent: PendingIntent?
        ): Notification {
            builder.setSmallIcon(smallIcon)
            // Empty text becomes null, so the progress notification, which passes null, has no
            // content text.
            builder.setContentText(if (TextUtils.isEmpty(text)) null else text)
            builder.setContentIntent(contentIntent)
            applyContentViews(title)
            builder.setProgress(maxProgress, currentProgress, indeterminateProgress)
            builder.setOngoing(onGoing)
            builder.setShowWhen(showWhen)
            addCancelAction(deleteIntent)

            return builder.build()
        }

        private fun addCancelAction(deleteIntent: PendingIntent?) {
            // Because the builder is shared, Cancel is added only once, and later progress builds
            // keep that single action, whose PendingIntent is updated in place.
            if (builder.mActions.size == 0 && deleteIntent != null) {
                builder.addAction(
                    0,
                    context.getString(android.R.string.cancel),
                    deleteIntent
                )
            } else if (deleteIntent == null) {
                // A null intent, as in completed or failed notifications, removes Cancel; the next
                // progress build adds it back because the list is then empty.
                builder.mActions.clear()
            }
        }

        private fun applyNotificationColor() {
            // The color is looked up by resource name; 0 means not found and leaves the builder's
            // color unchanged.
            val colorRes =
                OSUtil.getColorResourceIdentifier("downloader_notification_color")
            if (colorRes != 0) {
                builder.setColor(resources.getColor(colorRes))
            }
        }

        private fun applyContentViews(
            title: String?
        ) {
            val smallLayoutResId = OSUtil.getLayoutResourceIdentifier(
                "downloader_notification_small"
            )
            val largeLayoutResId = OSUtil.getLayoutResourceIdentifier(
                "downloader_notification_large"
            )
            // Below Android 7.0 (N), or when either layout id is 0, the title goes into
            // BigTextStyle, or the style is cleared when the title is null. Otherwise both custom
            // layouts are shown inside the system decoration.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || smallLayoutResId == 0 || largeLayoutResId == 0) {
                builder.setStyle(if (title == null) null else NotificationCompat.BigTextStyle().bigText(title))
            } else {
                val smallRemoteView =
                    RemoteViews(context.packageName, smallLayoutResId)
                val largeRemoteView =
                    RemoteViews(context.packageName, largeLayoutResId)

                builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallRemoteView)
                    .setCustomBigContentView(largeRemoteView)
            }
            applyNotificationColor()
        }
    }

    companion object {
        const val ACTION_DELETE: String = "ACTION_DELETE"
        private const val TAG = "DownloadService"

        /**
         * Shared by every service instance in the process and pre-incremented, so completed or
         * failed notifications get 2, 3 and so on. None of them replaces the foreground
         * notification or an earlier result.
         */
        private var notificationId: Int = 1
        /**
         * Passed to LocalizationHelper.fromPluginId whenever a helper is created.
         */
        private var pluginId: String = "offline-content-button"

        /**
         * Uses the same channel id, name and hint that the constructor passes to DownloadService.
         */
        fun ensureChannel(
            context: Context
        ) {
            NotificationUtil.createNotificationChannel(
                context,
                "download_channel",
                R.string.download_notifications_channel_name,
                R.string.download_notifications_channel_hint,
                2
            )
        }
    }
    override fun getScheduler(): PlatformScheduler? {
        // JobScheduler exists from API 21; the scheduler uses job id 1, and older devices get no
        // scheduler.
        return if (Util.SDK_INT >= 21) PlatformScheduler(this, 1) else null
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        val notification: Notification
        // Only completed and failed states post a notification; every other state returns without
        // one.
        when (download.state) {
            // completed
            Download.STATE_COMPLETED -> {
                val humanReadableId = decodeDownloadId(download)
                APLogger.info(TAG, "Download $humanReadableId completed")
                notification = notificationHelper.buildDownloadCompletedNotification(
                    R.drawable.download_icon,
                    null,
                    humanReadableId
                )
            }

            // failed
            Download.STATE_FAILED -> {
                val humanReadableId = decodeDownloadId(download)
                APLogger.error(TAG, "Download $humanReadableId failed: " + download.failureReason)
                notification = notificationHelper.buildDownloadFailedNotification(
                    R.drawable.download_icon,
                    null,
                    humanReadableId
                )
            }

            else -> return
        }

        NotificationUtil.setNotification(
                this,
                ++notificationId,
                notification
            )
    }
}
