/*
 * Loads the remote configuration JSON and the plugin configuration JSON through LoaderCache. It
 * stores the results in AppData and PluginManager and reports completion as an RxJava Completable.
 * initialize finishes at once when offline. Otherwise launchInitialize runs on the IO dispatcher:
 * it initializes the cache, runs the remote load, the plugin load and the delegate's onStart
 * concurrently, persists AppData, and then passes the remote JSON to the delegate.
 */
package com.calletro.zapp.quickbrick.loader

import android.content.Context

import com.calletro.loader.LoaderCache
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APConnectivity
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.LocalizationHelper
import com.calletro.zapp.model.APAppMetaData

import io.reactivex.Completable
import io.reactivex.CompletableEmitter

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

object DataLoader {
    const val LAYOUT_ID_MOBILE_KEY = "layout_id"
    const val LAYOUT_ID_TABLET_KEY = "tablet_layout_id"
    const val GENERAL_SETTINGS_KEY = "general_settings"

    interface IDataLoaderDelegate {
        fun onRemoteConfigurationAvailable(remoteConfiguration: JSONObject)

        fun onStart()
    }

    @JvmStatic
    fun getRemoteConfigurationUrl(): String {
        return APAppMetaData.buildUrl("remote_configurations", "remote_configurations.json")
    }

    @JvmStatic
    fun getPluginsUrl(): String {
        return APAppMetaData.buildUrl("plugin_configurations", "plugin_configurations.json")
    }

    fun applyDefaultTheme() {
        val plugin = PluginManager.getInstance().getPlugin("default_theme")
        // With no "default_theme" plugin, the app localization is left unchanged.
        if (plugin == null) {
            return
        }
        AppData.setAppLocalization(LocalizationHelper.fromPlugin(plugin))
    }

    fun loadPluginConfiguration() {
        val url = getPluginsUrl()
        val jsonPluginConfig = LoaderCache.default.fetch(url, url).value
        PluginManager.getInstance().configurationsJson = jsonPluginConfig
        // The theme lookup runs only after the newly fetched configuration has been assigned to
        // PluginManager.
        applyDefaultTheme()
    }

    fun loadRemoteConfiguration(): JSONObject {
        val url = getRemoteConfigurationUrl()
        val jsonConfig = LoaderCache.default.fetch(url, url).value
        APLogger.getLogger().debug("DataLoader", "remote_configurations data loaded", mapOf("url" to url, "json" to jsonConfig))
        AppData.setRemoteConfigurationJson(jsonConfig)
        // Malformed JSON makes this constructor throw JSONException. The exception reaches the
        // catch block in launchInitialize, but AppData already holds the raw string by then.
        val store = JSONObject(jsonConfig)
        loadLocalizations(store)
        return store
    }

    @Throws(JSONException::class)
    fun loadLocalizations(store: JSONObject) {
        // getJSONObject throws when "localizations" is missing or is not an object. Only the
        // locale keys are stored, not their contents.
        val localizations = store.getJSONObject("localizations")
        val localeKeys = localizations.keys()
        val localeKeysSequence = localeKeys.asSequence()

        AppData.setAvailableLocalizations(localeKeysSequence.toList())
    }

    fun launchInitialize(
        context: Context,
        delegate: IDataLoaderDelegate?,
        emitter: CompletableEmitter
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                LoaderCache.default.initialize()
                coroutineScope {
                    // onStart runs on an IO thread alongside the loads, not before them. If any
                    // job fails, awaitAll fails, the other jobs are cancelled, and persistence and
                    // onRemoteConfigurationAvailable are skipped.
                    val jobs = mutableListOf<Deferred<*>>(
                        async { loadRemoteConfiguration() },
                        async { loadPluginConfiguration() },
                        async { delegate?.onStart() }
                    )
                    // Index 0 matches the first async in the list, loadRemoteConfiguration.
                    // Reordering the list would break the cast below.
                    val remoteConfiguration = jobs.awaitAll()[0] //Get for remote configs
                    AppData.persistAppData(context)
                    delegate?.onRemoteConfigurationAvailable((remoteConfiguration as JSONObject))
                }

            } catch (ex: Throwable) {
                APLogger.error("DataLoader", "DataLoader initialize error", ex)
            }
            // Reached after both success and a caught failure, so subscribers always see
            // completion and never an error.
            emitter.onComplete()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, delegate: IDataLoaderDelegate? = null): Completable = if (!APConnectivity.isConnected(context)) {
        Completable.complete()
    } else {

        // The application context is kept because the coroutine can outlive the caller's context.
        val contextApplication = context.applicationContext

        // The work starts on each subscription, so every subscriber triggers a separate load.
        Completable.create {
            launchInitialize(contextApplication, delegate, it)
        }
    }
}
