/*
 * Keeps a bounded rolling history of event messages. When QuickBrickManager logs a
 * JavascriptException, it writes a JSON crash report to a file in app storage. The report holds
 * the message, time, app version, that history and any extra data. A later sendStoredReport reads
 * the file, adds the package and app name, posts it to the log service and deletes the file. Only
 * one report file exists, so a new crash overwrites an unsent one.
 */
package com.calletro.plugin.xray.sinks

import android.widget.Toast

import com.calletro.util.APDebugUtil
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.OSUtil
import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink
import com.calletro.xray.core.LogLevel
import com.facebook.react.common.JavascriptException

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReactCrashSink(private var settings: Settings) : ISink {
    /**
     * Every read and write synchronizes on this list.
     */
    private val eventHistory: MutableList<Event> = mutableListOf()
    /**
     * A maxHistoryEvents of zero or less turns history off, and historyLevel is the minimum level
     * kept.
     */
    data class Settings(
        val maxHistoryEvents: Int = 30,
        val historyLevel: LogLevel = LogLevel.debug,
        val logzIoToken: String? = null
    )

    /**
     * writeText replaces the file's contents, and only an IOException is caught here.
     */
    private fun saveReport(data: JSONObject) {
        try {
            val file = getReportFile()
            file.writeText(data.toString())
        } catch (e: IOException) {
            APLogger.error(TAG, "Failed to save crash report to disk", e)
        }
    }

    private fun reportJsCrash(exception: JavascriptException) {
        val ctx = AppContext.get()
        val json = JSONObject()
        json.put("message", exception.message)
        json.put("timestamp", System.currentTimeMillis())
        json.put("versionName", OSUtil.getAppVersion(ctx))
        json.put("versionCode", OSUtil.getAppVersionCode(ctx))
        synchronized(eventHistory) {
            // Only the messages are stored, oldest first.
            json.put("events", JSONArray(eventHistory.map { it.message }))
        }
        // extraInfo is added only when the extra data parses as a JSON object; otherwise the
        // report is saved without it.
        exception.extraDataAsJson?.let {
            try {
                json.put("extraInfo", JSONObject(it))
            } catch (e: JSONException) {
                APLogger.error(TAG, "Failed to parse extraDataAsJson json", e)
            }

        }
        saveReport(json)
    }

    override fun log(event: Event) {
        val throwable = event.exception
        // Only the first matching branch runs, so the crash event itself never enters the history.
        when {
            event.category == "QuickBrickManager" && throwable is JavascriptException -> reportJsCrash(throwable)
            settings.maxHistoryEvents > 0 && event.level >= settings.historyLevel.level -> {
                synchronized(eventHistory) {
                    // With a limit of 30 and 30 stored, the oldest is removed before the add, so
                    // the size stays at 30.
                    while (eventHistory.size >= settings.maxHistoryEvents) {
                        eventHistory.removeAt(0)
                    }
                    eventHistory.add(event)
                }
            }
        }

    }

    companion object {
        private const val TAG = "ReactCrashSink"

        private fun getReportFile(): File {
            return File(AppContext.get().filesDir, "js_crash_report.json")
        }

        /**
         * Nothing is sent when there is no token or no stored file.
         */
        fun sendStoredReport(settings: Settings) {
            val token = settings.logzIoToken
            if (token == null || token.isEmpty()) return // No token, we will not send the report
            val file = getReportFile()
            if (!file.exists()) {
                return // No report to send
            }
            val ctx = AppContext.get()
            if (APDebugUtil.getIsInDebugMode())
                // Toast.makeText needs a thread with a Looper, so in debug mode this is called
                // from one such as the main thread.
                Toast.makeText(
                    ctx,
                    "Sending stored JS crash report",
                    Toast.LENGTH_SHORT
                ).show()

            APLogger.info(TAG, "Sending stored JS crash report")
            // The read and post run in a detached coroutine on the IO dispatcher, so this method
            // returns before sending.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val json = file.readText()
                    val data = JSONObject(json)
                    data.put("package", OSUtil.getPackageName())
                    data.put("appName", OSUtil.getApplicationName())
                    APLogger.info(TAG, "Sending stored crash report: $json")
                    LogzIoClient.post(LogzIoClient.buildUrl(null, settings.logzIoToken), data.toString())
                } catch (e: JSONException) {
                    APLogger.error(TAG, "Failed to parse stored crash report", e)
                } catch (e: IOException) {
                    APLogger.error(TAG, "Failed to read crash report from disk", e)
                } catch (e: Exception) {
                    APLogger.error(TAG, "Failed to send crash report", e)
                } finally {
                    // The file is deleted whatever the outcome, so a report that fails to parse or
                    // send is not retried.
                    file.delete()
                }
            }
        }
    }
}
