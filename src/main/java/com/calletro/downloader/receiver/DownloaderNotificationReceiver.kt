package com.calletro.downloader.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calletro.downloader.DownloaderService
import com.google.android.exoplayer2.offline.DownloadService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Cancel on the progress notification: removes every download that the notification lists (its
 * "DOWNLOAD_ID" extra maps download request ids to titles, as JSON).
 */
class DownloaderNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only the delete action is handled. Any other broadcast is ignored.
        if (intent.action != DownloaderService.ACTION_DELETE) return
        val json = intent.getStringExtra("DOWNLOAD_ID") ?: return
        val downloads: Map<String, String> =
            Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
        // Only the keys, the download request ids, are used. An empty map removes nothing.
        downloads.keys.forEach {
            // false: the download service is not started in the foreground for the removal.
            DownloadService.sendRemoveDownload(context, DownloaderService::class.java, it, false)
        }
    }
}
