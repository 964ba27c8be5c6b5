/*
 * Collects the device advertising identifier at startup when the plugin configuration allows it,
 * and stores it in session storage under "advertisingIdentifier". setPluginModel decides
 * collectionEnabled. executeOnStartup then picks a source by application store: for the Android
 * store it queries Play services on an IO coroutine, and for Amazon it reads secure settings
 * synchronously. Both sources skip storing when the user has limited ad tracking. When collection
 * is disabled, any stored identifier is removed and a change is signalled.
 */
package com.calletro.plugin.general

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI
import com.calletro.plugin_manager.hook.HookListener
import com.calletro.session.SessionStorage
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.StringUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdvertisingId : GenericPluginI, ApplicationLoaderHookUpI {

    /**
     * Collection keeps its default of true when the configuration is null or empty. Otherwise a
     * missing "adid_collection_enabled" key turns it off, so a configuration holding only other
     * keys disables collection.
     */
    override fun setPluginModel(plugin: Plugin) {
        if (!plugin.configuration.isNullOrEmpty()) {
            collectionEnabled =
                plugin.configuration["adid_collection_enabled"]?.let {
                    StringUtil.booleanValue(it)
                } ?: false
        }
    }
    override fun setPluginConfigurationParams(params: MutableMap<*, *>?) {
        // nop
    }
    override fun executeOnApplicationReady(applicationContext: Context, hookListener: HookListener) {
        // no-op
        hookListener.onHookFinished()
    }
    /**
     * onHookFinished is reached on every path. For the Android store it runs right after the
     * coroutine is launched, so the hook can finish before the identifier is stored.
     */
    override fun executeOnStartup(appContext: Context, hookListener: HookListener) {
        if (collectionEnabled) {
            APLogger.info(TAG, "Advertising Id collection plugin is enabled")

            when (AppData.getApplicationStore()) {
                AppData.ApplicationStore.android -> {
                    requestGoogleAdvertisingId(appContext)
                }
                AppData.ApplicationStore.amazon -> {
                    readFromSettings(appContext)
                }
                else -> {
                    APLogger.error(TAG, "Unsupported store ${AppData.getApplicationStore()}")
                }
            }
        } else {
            APLogger.warn(TAG, "Advertising Id collection plugin was disabled after build")
            SessionStorage.remove("advertisingIdentifier")
            SessionStorage.notifyChange()
        }
        hookListener.onHookFinished()
    }

    fun readFromSettings(context: Context) {
        val contentResolver: ContentResolver = context.getContentResolver()

        try {
            // getInt without a default throws SettingNotFoundException when "limit_ad_tracking" is
            // absent, so such a device stores nothing.
            val isTrackingLimited =
                Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0
            if (isTrackingLimited) {
                APLogger.info(TAG, "User enabled limited ad tracking")
                return
            }

            val advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
            if (advertisingId == null) {
                APLogger.warn(TAG, "No advertising ID found")
                return
            }
            storeAdvertisingId(advertisingId)
        } catch (e: Settings.SettingNotFoundException) {
            APLogger.error(TAG, "Failed to obtain Advertising Id", e)
        }
    }

    fun requestGoogleAdvertisingId(context: Context) {
        // The Play services lookup blocks, so it runs on the IO dispatcher rather than the calling
        // thread.
        GlobalScope.launch(Dispatchers.IO) {
            fetchFromPlayServices(context)
        }
    }

    fun fetchFromPlayServices(context: Context) {
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                APLogger.info(TAG, "User enabled limited ad tracking")
                return
            }

            advertisingIdInfo.id?.let {
                storeAdvertisingId(it)
            }
        } catch (e: Exception) {
            APLogger.error(TAG, "Failed to obtain Advertising Id", e)
        }
    }

    fun storeAdvertisingId(value: String) {
        // Listeners are notified only after the value is written.
        SessionStorage.set("advertisingIdentifier", value)
        SessionStorage.notifyChange()
        APLogger.info(TAG, "Advertising Id $value")
    }

    companion object {
        private val TAG = "AdvertisingId"
    }

    var collectionEnabled: Boolean = true
}
