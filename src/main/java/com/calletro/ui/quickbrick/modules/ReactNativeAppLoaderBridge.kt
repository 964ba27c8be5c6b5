/*
 * Exposes layout ids, configuration files and layout switching to React Native JavaScript as
 * promise-based methods. getFile turns the JavaScript key into a RequestedFileType. It answers
 * some types directly and sends the rest through fetchByType, which picks a URL and cache key.
 * fetchByType then hands off to fetchFile, which serves the cache when offline or fetches on a
 * background coroutine. switchLayout loads the new layout's files in parallel and writes the new
 * id into SessionStorage only if every load succeeds. Later getFile calls build their URLs from
 * that id through getActiveLayoutId.
 */
package com.calletro.ui.quickbrick.modules

import com.calletro.loader.LoaderCache
import com.calletro.plugin_manager.PluginManager
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.ui.loaders.AppDataLoader
import com.calletro.util.APConnectivity
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.zapp.model.APAppMetaData
import com.calletro.zapp.quickbrick.loader.DataLoader
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ReactNativeAppLoaderBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Each constant carries the exact key string JavaScript passes to getFile, taken from the
     * companion constants.
     */
    enum class RequestedFileType(val key: String) {
        Layout(KEY_LAYOUT_TYPE),
        CellStyles(KEY_CELL_STYLES_TYPE),
        PresetsMapping(KEY_PRESETS_MAPPING_TYPE),
        PluginConfigurations(KEY_PLUGIN_CONFIGURATIONS_TYPE),
        RemoteConfiguration(KEY_REMOTE_CONFIGURATION_TYPE),
        PipesEndpoint(KEY_PIPES_ENDPOINT_TYPE),
        Styles(KEY_STYLES_TYPE);

        companion object {
            /**
             * Linear, case-sensitive match on key: "layout" gives Layout, but "Layout" or an
             * unknown key gives null, which getFile turns into a rejection.
             */
            fun fromKeyToType(key: String): RequestedFileType? {
                return values().find { it.key == key }
            }

        }
    }

    /**
     * JavaScript looks the module up by this name, which is the same string as TAG.
     */
    override fun getName(): String = NAME

    @ReactMethod
    fun getCurrentLayoutId(promise: Promise) {
        // Until a switchLayout succeeds this falls back to the default id, so it returns the same
        // value as getDefaultLayoutId.
        promise.resolve(getCurrentLayoutIdFromStorage())
    }

    @ReactMethod
    fun getDefaultLayoutId(promise: Promise) {
        promise.resolve(getDefaultLayoutIdFromStorage())
    }

    @ReactMethod
    fun getFile(type: String, options: ReadableMap? = null, promise: Promise) {
        val requestedType = RequestedFileType.fromKeyToType(type)
        if (requestedType == null) {
            val msg = "Requested type $type is not supported or missing"
            APLogger.error(TAG, msg)
            promise.reject(TAG, msg)
            return
        }
        when (requestedType) {
            // Styles resolves with the string "{}" rather than rejecting, so callers that parse
            // the result get an empty object.
            RequestedFileType.Styles -> {
                val message = "Requested type $type is deprecated, returning empty data"
                APLogger.error(TAG, message)
                promise.resolve("{}")
            }
            RequestedFileType.PluginConfigurations -> {
                // Plugin configurations come straight from PluginManager, with no connectivity
                // check or cache lookup.
                promise.resolve(PluginManager.getInstance().configurationsJson)
            }
            RequestedFileType.RemoteConfiguration -> {
                val remoteConfigurationJson = AppData.getRemoteConfigurationJson()
                // The in-memory value wins; a null or empty value falls through to a fetch whose
                // cache key is the remote configuration URL itself, because that branch of
                // fetchByType sets no cacheKey.
                if (!remoteConfigurationJson.isNullOrEmpty()) {
                    promise.resolve(remoteConfigurationJson)
                } else {
                    fetchByType(requestedType, promise)
                }
            }
            else -> {
                fetchByType(requestedType, promise)
            }
        }
    }

    @ReactMethod
    fun switchLayout(layoutId: String, options: ReadableMap? = null, promise: Promise) {
        fetchNewLayoutFiles(layoutId, promise)
    }

    /**
     * Layout-dependent URLs are built from getActiveLayoutId, so after a successful switchLayout
     * they point at the new layout. The fixed cache keys for layout, cell styles and presets
     * mapping do not include the layout id.
     */
    private fun fetchByType(type: RequestedFileType, promise: Promise) {
        val url: String?
        var cacheKey: String? = null
        when (type) {
            RequestedFileType.Layout -> {
                url = AppDataLoader.getLayoutJsonUrl(getActiveLayoutId())
                cacheKey = "default_layout_id_layout"
            }
            RequestedFileType.CellStyles -> {
                url = APAppMetaData.buildCellStylesUrl(getActiveLayoutId())
                cacheKey = "default_layout_id_cell_style"
            }
            RequestedFileType.PresetsMapping -> {
                cacheKey = "default_layout_id_presets_mapping"
                val cachedFile = LoaderCache.default.getCached(cacheKey)
                // An entry whose etag is "dummy" is resolved as is, before any URL is built or
                // connectivity is checked, because the layout has no presets mapping.
                if (cachedFile != null && cachedFile.etag == "dummy") {
                    APLogger.debug(TAG, "Dummy preset mapping found, layout does not have one, returning empty value")
                    promise.resolve(cachedFile.value)
                    return
                }
                url = APAppMetaData.buildPresetsMappingUrl(getActiveLayoutId())
            }
            RequestedFileType.PipesEndpoint -> {
                url = APAppMetaData.buildPipesEndpointUrl("endpoints.json")
                cacheKey = AppDataLoader.CACHE_KEY_ENDPOINTS
            }
            RequestedFileType.RemoteConfiguration -> {
                url = DataLoader.getRemoteConfigurationUrl()
            }
            else -> {
                val message = "requested type $type should not be fetched after launch"
                APLogger.error(TAG, message)
                promise.reject(TAG, message)
                return
            }
        }

        // When no branch set a cacheKey, the URL is used instead; for RemoteConfiguration the URL
        // from DataLoader is therefore both the address and the key.
        fetchFile(url!!, promise, cacheKey ?: url)
    }

    private fun fetchFile(url: String, promise: Promise, cacheKey: String) {
        // Offline, the cached value is returned with no age check; a cache miss rejects, and
        // nothing is fetched later.
        if (!APConnectivity.isConnected(reactApplicationContext)) {
            val cachedFile: LoaderCache.CachedEntry? = LoaderCache.default.getCached(cacheKey)
            if (cachedFile == null) {
                val msg = "No cached file found for $cacheKey and no internet connection"
                APLogger.error(TAG, msg)
                promise.reject(TAG, msg)
                return
            }
            APLogger.debug(TAG, "Returning cached file for $cacheKey")
            promise.resolve(cachedFile.value)
            return
        }
        // The fetch runs on Dispatchers.IO in GlobalScope, so the bridge call returns at once and
        // the promise is settled from a background thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                coroutineScope {
                    val file = LoaderCache.default.fetch(url, cacheKey)
                    // An empty body counts as failure, so an empty file never resolves.
                    if (file.value.isEmpty()) {
                        val msg = "not possible to get requested file for url $url"
                        APLogger.error(TAG, msg)
                        promise.reject(TAG, msg)
                    } else {
                        promise.resolve(file.value)
                    }
                }
            } catch (e: Exception) {
                val message = "Failed to get requested file for url $url"
                APLogger.error(TAG, message, e)
                promise.reject(TAG, message, e)
            }
        }
    }

    private fun fetchNewLayoutFiles(layoutId: String, promise: Promise) {
        APLogger.info(TAG, "Layout switch requested: $layoutId")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Both async blocks can set this flag and only ever set it to false; it is read
                // only after awaitAll has finished both.
                var isAllSucceed = true
                coroutineScope {
                    // Layout and cell styles load in parallel. Presets mapping loads after the
                    // layout inside the first block, and only when the layout has a super
                    // component.
                    awaitAll(
                        async {
                            val layout = AppDataLoader.loadLayoutJson(layoutId)
                            if (layout.isNotEmpty()) {
                                // JSONObject throws if the layout text is not valid JSON;
                                // coroutineScope passes that out of async to the outer catch,
                                // which rejects the promise.
                                if (AppDataLoader.hasSuperComponent(JSONObject(layout))) {
                                    APLogger.debug(TAG, "Layout has super component, loading presets mapping")
                                    val presetsMapping = AppDataLoader.loadPresetsMappingJson(layoutId)
                                    if (presetsMapping.isNullOrEmpty()) {
                                        APLogger.error(TAG, "Failed to load switched presets_mapping.json")
                                        isAllSucceed = false
                                    }
                                }
                            } else {
                                APLogger.error(TAG, "Failed to load switched layout.json")
                                isAllSucceed = false
                            }
                        },
                        async {
                            val cellStyles = AppDataLoader.loadCellStylesJson(layoutId)
                            if (cellStyles.isEmpty()) {
                                APLogger.error(TAG, "Failed to load switched cell_styles.json")
                                isAllSucceed = false
                            }
                        }
                    )
                }
                // The session ids change only when every file loaded, so a failed switch leaves
                // the previous active layout in place for getFile.
                if (isAllSucceed) {
                    SessionStorage.set("rivers_configuration_id", layoutId)
                    // getCurrentLayoutIdFromStorage and getActiveLayoutId read this key, so later
                    // getFile calls use the new layout.
                    SessionStorage.set("active_layout_id", layoutId)
                    APLogger.info(TAG, "Switched layout to $layoutId")
                    promise.resolve(true)
                } else {
                    val message = "Failed to get switched layout files for layoutId $layoutId"
                    // Each file that failed was already logged above, so this rejection carries
                    // only the summary message.
                    promise.reject(TAG, message)
                }
            } catch (e: Exception) {
                val message = "Failed to get switched layout files for layoutId $layoutId"
                APLogger.error(TAG, message, e)
                promise.reject(TAG, message, e)
            }
        }
    }

    // gets layout id, that is currently loaded, in some cases current and default layout ids could be different
    private fun getActiveLayoutId(): String? {
        // The order is the session-switched id, then the stored default, then the AppData
        // property; the first non-null value wins.
        return getCurrentLayoutIdFromStorage()
            ?: getDefaultLayoutIdFromStorage()
            ?: AppData.getProperty("riversConfigurationId")
    }

    // it returns value switched dynamically in session, otherwise it return default layout id from local storage
    private fun getCurrentLayoutIdFromStorage(): String? {
        // Only null falls back; an empty string stored in the session is returned as is.
        return SessionStorage.get("active_layout_id") ?: getDefaultLayoutIdFromStorage()
    }

    // it returns default layout id from local storage, that is unchanged
    private fun getDefaultLayoutIdFromStorage(): String? {
        val localDefaultLayoutId = LocalStorage.get("default_layout_id")
        // A missing default is logged, and an empty one reaches callers as null.
        if (localDefaultLayoutId.isNullOrEmpty()) {
            APLogger.error(TAG, "default_layout_id key is not in local storage, please update app in Zapp")
        }
        // An empty stored value becomes null, so callers never see "": "" gives null, and "abc"
        // gives "abc".
        return localDefaultLayoutId?.ifEmpty { null }
    }

    companion object {
        private const val TAG = "AppLoaderBridge"
        private const val NAME = "AppLoaderBridge"

        /**
         * JavaScript must pass these exact strings to getFile; note the plural in
         * "remoteConfigurations" and "pipesEndpoints".
         */
        const val KEY_LAYOUT_TYPE = "layout"
        const val KEY_CELL_STYLES_TYPE = "cellStyles"
        const val KEY_PRESETS_MAPPING_TYPE = "presetsMapping"
        const val KEY_PLUGIN_CONFIGURATIONS_TYPE = "pluginConfigurations"
        const val KEY_REMOTE_CONFIGURATION_TYPE = "remoteConfigurations"
        const val KEY_PIPES_ENDPOINT_TYPE = "pipesEndpoints"
        const val KEY_STYLES_TYPE = "styles"
    }
}
