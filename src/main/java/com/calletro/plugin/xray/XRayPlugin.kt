/*
 * XRay keeps its settings as one JSON string in the private "xray" preferences, and when none are
 * stored, adb logging starts at verbose and memory logging at debug. Every change goes through
 * saveSettings, which copies, stores, reapplies and then publishes the settings. applySettings
 * rebuilds the sink map and router on each call, keeping only the timing sink and the per-address
 * ip sinks between rebuilds, then refreshes the notification and the launcher shortcut. The
 * constructor records itself in the companion, which is how the log screen reaches the plugin.
 */
package com.calletro.plugin.xray

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.events.EventSink
import app.format.GsonProvider
import app.logging.routing.SinkRouter
import com.calletro.identityservice.UUIDUtil
import com.calletro.plugin.xray.sinks.EventSizeValidationSink
import com.calletro.plugin.xray.sinks.FileSink
import com.calletro.plugin.xray.sinks.IpLoggerSink
import com.calletro.plugin.xray.sinks.LogcatSink
import com.calletro.plugin.xray.sinks.ReactCrashSink
import com.calletro.plugin.xray.sinks.TimingSink
import com.calletro.plugin.xray.ui.LogActivity
import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.xray.core.ISink
import com.calletro.xray.core.LogLevel
import com.calletro.xray.core.routing.ISinkFilter
import com.calletro.xray.ui.notification.NotificationReceiver
import config.LogLevelValue
import config.LogSettings
import logging.APLoggerBridge
import logging.Logger
import java.io.File

/**
 * The xray debug tools plugin. It sends what the app logs (APLogger) to the xray sinks as the log
 * settings say, keeps those settings, and shows the notification and shortcut that open the log
 * screen.
 */
class XRayPlugin : GenericPluginI {
    private val context = AppContext.get()
    private val preferences = context.getSharedPreferences("xray", Context.MODE_PRIVATE)
    /**
     * Only the adb and memory levels are given here; every other field keeps the LogSettings
     * defaults.
     */
    private var settings = preferences.getString(SETTINGS_KEY, null)
        ?.let { GsonProvider.gson.fromJson(it, LogSettings::class.java) }
        ?: LogSettings(adbLogLevel = LogLevelValue(LogLevel.verbose), memoryLogLevel = LogLevelValue(LogLevel.debug))
    /**
     * Starts out holding the loaded settings, so an observer gets a value straight away.
     */
    private val mutableSettings = MutableLiveData(settings)
    val settingsLiveData: LiveData<LogSettings> = mutableSettings

    /**
     * The events that the log screen lists.
     */
    val eventSink = EventSink()
    /**
     * Kept across rebuilds so that changing other settings reuses the running timing sink; it is
     * closed and dropped once timing logging is switched off.
     */
    private var timingSink: TimingSink? = null
    /**
     * Ip sinks are cached by target address, and nothing here removes one. Switching back to an
     * earlier address reuses its sink, with the remote key it was first built with.
     */
    private val ipLoggerSinks = mutableMapOf<String, IpLoggerSink>()

    /**
     * A copy of the settings, to change and hand to [saveSettings].
     */
    val logSettings: LogSettings
        get() = settings.copy()

    /**
     * The routes are set up before APLogger is switched to the bridge. The stored crash report is
     * sent only when crash reporting is on.
     */
    init {
        instance = this
        EventSizeValidationSink.registerSizeValidationFlag()
        applySettings()
        APLogger.setLogger(APLoggerBridge)
        if (settings.crashReporting == true) ReactCrashSink.sendStoredReport(crashSettings())
    }

    override fun setPluginModel(plugin: Plugin) {}

    fun saveSettings(settings: LogSettings) {
        // Keeps a copy, so later edits to the caller's object do not reach the live settings.
        this.settings = settings.copy()
        preferences.edit().putString(SETTINGS_KEY, GsonProvider.gson.toJson(settings)).apply()
        applySettings()
        // postValue may be called from any thread; observers receive the value later on the main
        // thread.
        mutableSettings.postValue(this.settings)
    }

    private fun crashSettings() = ReactCrashSink.Settings(logzIoToken = settings.remoteLogKey)

    private fun applySettings() {
        // Each rebuild has the adb, memory and file sinks; the file is xray.log in the app's
        // external files directory.
        val sinks = mutableMapOf<String, ISink>(
            "adb" to LogcatSink(),
            "memory" to eventSink,
            "file" to FileSink(File(context.getExternalFilesDir(null), "xray.log"))
        )
        if (settings.timingLogging == true) {
            sinks["timing"] = timingSink ?: TimingSink().also { timingSink = it }
        } else {
            timingSink?.close()
            timingSink = null
        }
        if (settings.crashReporting == true) sinks["crash"] = ReactCrashSink(crashSettings())
        // A null or empty target adds no ip sink, and a missing device id is passed as an empty
        // string.
        settings.ipLogTarget?.takeIf { it.isNotEmpty() }?.let { url ->
            sinks["ip"] = ipLoggerSinks.getOrPut(url) { IpLoggerSink(url, UUIDUtil.getUUID() ?: "", settings.remoteLogKey) }
        }
        if (EventSizeValidationSink.isSizeValidationEnabled()) sinks["validation"] = EventSizeValidationSink()

        val router = SinkRouter(sinks)
        // Only adb, memory and file get level filters. An event below the configured level is
        // refused, and a null level makes levelFilter refuse everything, so that sink receives
        // nothing.
        router.setFilter("", "adb", levelFilter(settings.adbLogLevel))
        router.setFilter("", "memory", levelFilter(settings.memoryLogLevel))
        router.setFilter("", "file", levelFilter(settings.fileLogLevel))
        Logger.route(router, sinks)
        updateNotification()
        updateShortcut()
    }

    private fun updateNotification() {
        val manager = context.getSystemService(NotificationManager::class.java)
        // Switching notifications off cancels any notification already shown and stops here.
        if (settings.notificationEnabled != true) return manager.cancel(NOTIFICATION_ID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on, and creating an existing channel again is
            // allowed, so every rebuild can call this.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "XRay", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("XRay")
            .setContentText("Tap to open the log")
            .setContentIntent(NotificationReceiver.createBroadcastIntent(context, ACTION_OPEN_LOG))
            .build()
        // The id is always the same, so each rebuild replaces the notification instead of adding
        // another.
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun updateShortcut() {
        // Dynamic shortcuts need API 25 (N_MR1); on older devices nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return
        if (settings.shortcutEnabled == true) {
            val intent = Intent(context, LogActivity::class.java).setAction(Intent.ACTION_VIEW)
            // Assigning the list replaces all of the app's dynamic shortcuts with this single one.
            manager.dynamicShortcuts = listOf(ShortcutInfo.Builder(context, "xray").setShortLabel("XRay").setIntent(intent).build())
        } else {
            manager.removeAllDynamicShortcuts()
        }
    }

    companion object {
        private const val SETTINGS_KEY = "log_settings"
        private const val CHANNEL_ID = "xray"
        private const val NOTIFICATION_ID = 1
        private const val ACTION_OPEN_LOG = "com.calletro.xray.OPEN_LOG"

        /**
         * Set in init, so it holds the last plugin constructed, or null before any.
         */
        private var instance: XRayPlugin? = null

        @JvmStatic
        fun getInstance(): XRayPlugin? = instance

        /**
         * Takes the events at or above the level; no level takes none.
         */
        private fun levelFilter(value: LogLevelValue?) =
            ISinkFilter { _, _, level -> value?.level?.let { level >= it.level } ?: false }
    }
}
