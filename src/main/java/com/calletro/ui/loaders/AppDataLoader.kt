/*
 * Caches the app's default layout, cell styles, presets mapping and pipes endpoints through
 * LoaderCache.default. initialize hands a LayoutLoader to DataLoader. Its onStart fetches the
 * endpoints file. Its onRemoteConfigurationAvailable picks a layout id from the remote
 * configuration's general_settings, records it in LocalStorage and SessionStorage, and fetches
 * that layout's files in parallel coroutines while blocking the calling thread. When no id is
 * found, a back-compat flow fetches the default layout file and uses the id written inside it.
 */
package com.calletro.ui.loaders

import android.content.Context
import com.calletro.loader.LoaderCache
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.exception.APException
import com.calletro.zapp.model.APAppMetaData
import com.calletro.zapp.quickbrick.loader.DataLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

object AppDataLoader {
    private const val TAG = "AppDataLoader"

    private const val DEFAULT_MOBILE_LAYOUT = "layout"
    private const val DEFAULT_TABLET_LAYOUT = "tablet_layout"

    private const val LAYOUT_PRESET_MAPPING_MOBILE_URL_KEY = "presets_mapping_json_url"
    private const val LAYOUT_PRESET_MAPPING_TABLET_URL_KEY = "tablet_presets_mapping_json_url"

    const val CACHE_KEY_ENDPOINTS = "endpoints"
    const val CACHE_KEY_LAYOUT = "default_layout_id_layout"
    const val CACHE_KEY_CELL_STYLES = "default_layout_id_cell_style"
    const val CACHE_KEY_PRESETS_MAPPING = "default_layout_id_presets_mapping"

    /**
     * Etag stored with the "{}" placeholder that is cached under the presets key when no presets
     * mapping is fetched.
     */
    const val DUMMY_ETAG = "dummy"

    /**
     * Registers a new LayoutLoader as DataLoader's delegate; the caching happens in that
     * delegate's callbacks.
     */
    @JvmStatic
    fun initialize(context: Context) =
        DataLoader.initialize(context, LayoutLoader())

    /**
     * The !! throws NullPointerException if the URL builder returns null; onStart catches and logs
     * it like any fetch failure.
     */
    private fun loadPipesEndpointJson(): String? {
        val endpointsUrl =
            APAppMetaData.buildPipesEndpointUrl("${CACHE_KEY_ENDPOINTS}.json")

        return LoaderCache.default.fetch(endpointsUrl!!, CACHE_KEY_ENDPOINTS).value
    }

    /**
     * Used only when no layout id is given: returns "tablet_layout" on a tablet whose
     * tablet_cell_styles_url property is non-empty, otherwise null so the caller falls back to
     * "layout".
     */
    private fun resolveTabletLayout(): String? {
        val hasTabletLayout =
            OSUtil.isTablet() && AppData.getProperty("tablet_cell_styles_url", "").isNotEmpty()

        return if (hasTabletLayout) {
            DEFAULT_TABLET_LAYOUT
        } else null
    }

    /**
     * isTablet records which general_settings id was chosen; hasPresetsMapping records whether the
     * presets URL key for that device type is present.
     */
    internal data class SelectedLayout(
        val id: String,
        val isTablet: Boolean,
        val hasPresetsMapping: Boolean
    )

    /**
     * Returns null when general_settings is missing or no usable id exists; on success it also
     * writes the chosen id to both storages before returning.
     */
    internal fun selectDefaultLayout(remoteConfig: JSONObject): SelectedLayout? {
        val generalSettings = remoteConfig.optJSONObject("general_settings")
            ?: run {
                APLogger.error(
                    TAG,
                    "general_settings key is not found in  the remote configuration, please update project in Zapp"
                )
                return null
            }

        /**
         * TVs skip the tablet id entirely, and a tablet whose tablet_layout_id is empty falls
         * through to the mobile layout_id.
         */
        if (!OSUtil.isTv()) {
            if (OSUtil.isTablet()) {
                val tabletLayoutId = generalSettings.optString("tablet_layout_id")
                // optString gives "" for a missing key, and a JSON null can come back as the text
                // "null", so both are rejected.
                if (!tabletLayoutId.isNullOrEmpty() && "null" != tabletLayoutId) {
                    APLogger.debug(TAG, "Using tablet layout $tabletLayoutId")

                    // The back-compat flow instead writes the id to SessionStorage under
                    // default_layout_id, not rivers_configuration_id.
                    LocalStorage.set("default_layout_id", tabletLayoutId)
                    SessionStorage.set("rivers_configuration_id", tabletLayoutId)
                    // Only the key's presence is checked here; its URL value is not read.
                    val hasPresetsMapping = generalSettings.has(
                        LAYOUT_PRESET_MAPPING_TABLET_URL_KEY
                    )

                    return SelectedLayout(tabletLayoutId, true, hasPresetsMapping)
                }
            }
        }

        val mobileLayoutId = generalSettings.optString("layout_id")
        if (!mobileLayoutId.isNullOrEmpty() && "null" != mobileLayoutId) {
            APLogger.debug(TAG, "Using mobile layout $mobileLayoutId")

            LocalStorage.set("default_layout_id", mobileLayoutId)
            SessionStorage.set("rivers_configuration_id", mobileLayoutId)
            val hasPresetsMapping = generalSettings.has(
                LAYOUT_PRESET_MAPPING_MOBILE_URL_KEY
            )

            return SelectedLayout(mobileLayoutId, false, hasPresetsMapping)
        } else {
            APLogger.error(
                TAG,
                "Layout id is not found in the remote configuration, please update project in Zapp"
            )

            return null
        }
    }

    /**
     * Example: on a phone with no id, resolvedId is "layout" and the URL is built from "layouts"
     * and "layout.json"; with id "abc" it is built from "abc.json".
     */
    fun getLayoutJsonUrl(layoutId: String?): String {
        val resolvedId =
            layoutId.takeUnless { it.isNullOrEmpty() } ?: resolveTabletLayout() ?: DEFAULT_MOBILE_LAYOUT

        return APAppMetaData.buildUrl("layouts", "${resolvedId}.json")
    }

    /**
     * Throws JSONException if "screens" or any "ui_components" array is missing, which propagates
     * to the caller's catch.
     */
    fun hasSuperComponent(layout: JSONObject): Boolean {
        return layout.getJSONArray("screens").any { screen ->
            screen.getJSONArray("ui_components").any { component ->
                component.optString("component_type") == "quick-brick-smart-component"
            }
        }
    }

    /**
     * Unlike loadPresetsMappingJson, fetch failures and a null URL propagate to the caller.
     */
    fun loadCellStylesJson(id: String): String {
        val cellStylesUrl = APAppMetaData.buildCellStylesUrl(id)

        return LoaderCache.default.fetch(cellStylesUrl!!, CACHE_KEY_CELL_STYLES).value
    }

    fun loadLayoutJson(layoutId: String? = null): String {
        val layoutJsonUrl = getLayoutJsonUrl(layoutId)

        return LoaderCache.default.fetch(layoutJsonUrl, CACHE_KEY_LAYOUT).value
    }

    /**
     * Every exception is swallowed and yields null, so a missing presets file never fails the
     * parallel batch it runs in.
     */
    fun loadPresetsMappingJson(id: String): String? {
        val presetsMappingUrl = APAppMetaData.buildPresetsMappingUrl(id)

        return try {
            val presetsMapping = LoaderCache.default.fetch(
                presetsMappingUrl!!,
                CACHE_KEY_PRESETS_MAPPING
            ).value
            APLogger.debug(TAG, "Presets mapping loaded")

            presetsMapping
        } catch (e: APException.APConnectionException) {
            APLogger.debug(TAG, "Presets mapping file not found, skipping")
            null
        } catch (e: java.lang.Exception) {
            APLogger.debug(TAG, "Presets mapping file failed to load, skipping")
            null
        }
    }

    class LayoutLoader : DataLoader.IDataLoaderDelegate {
        // Caches the default layout file when the remote configuration names no layout id
        internal suspend fun loadBackCompatFlow(scope: CoroutineScope) {
            // No id is passed, so the URL falls back to the tablet or mobile default file; that
            // file's own "id" field then keys the cell styles and presets fetches.
            val layoutJson = loadLayoutJson()
            val layout = JSONObject(layoutJson)
            val id = layout.getString("id")

            LocalStorage.set("default_layout_id", id)
            SessionStorage.set("default_layout_id", id)

            // Both fetches run concurrently in the caller's scope; a cell-styles failure makes
            // awaitAll throw and ends the flow.
            awaitAll(
                scope.async { loadCellStylesJson(id!!) },
                scope.async {
                    // The presets mapping is fetched only when some screen has a
                    // quick-brick-smart-component.
                    if (hasSuperComponent(layout)) {
                        APLogger.debug(TAG, "Caching presets mapping for super component")
                        loadPresetsMappingJson(id!!)
                    } else {
                        APLogger.debug(TAG, "No super component, skipping presets mapping caching")
                        LoaderCache.default.cache(
                            CACHE_KEY_PRESETS_MAPPING,
                            "{}",
                            DUMMY_ETAG
                        )
                    }
                }
            )

            APLogger.debug(TAG, "Cached back compat layout $id")
        }

        override fun onRemoteConfigurationAvailable(remoteConfig: JSONObject) {
            // runBlocking holds the calling thread until every fetch ends; coroutineScope makes a
            // failing child cancel its siblings and rethrow here.
            runBlocking {
                try {
                    coroutineScope {
                        val layout = selectDefaultLayout(remoteConfig)
                        val remoteLayoutId = layout?.id

                        // The id is null when selectDefaultLayout returned null.
                        if (remoteLayoutId.isNullOrEmpty()) {
                            APLogger.warn(
                                TAG,
                                "Default layout id is missing, caching back compat file"
                            )
                            loadBackCompatFlow(this)
                        } else {
                            // The layout, cell styles and presets mapping for the chosen id are
                            // fetched in parallel.
                            awaitAll(
                                async { loadLayoutJson(remoteLayoutId) },
                                async { loadCellStylesJson(remoteLayoutId) },
                                async {
                                    // Taken from the presets URL key matching the device type that
                                    // selectDefaultLayout chose.
                                    if (layout.hasPresetsMapping) {
                                        loadPresetsMappingJson(remoteLayoutId)
                                    } else {
                                        APLogger.debug(TAG, "Preset mapping not present")
                                        LoaderCache.default.cache(
                                            CACHE_KEY_PRESETS_MAPPING,
                                            "{}",
                                            DUMMY_ETAG
                                        )
                                        // Gives the same null result as a skipped presets fetch.
                                        null
                                    }
                                }
                            )
                            APLogger.debug(TAG, "Cached default layout $remoteLayoutId")
                        }
                    }
                } catch (exception: Exception) {
                    APLogger.error(TAG, "AppDataLoader cache error", exception)
                }
            }
        }

        /**
         * A failure to fetch endpoints is only logged and does not stop startup.
         */
        override fun onStart() {
            try {
                loadPipesEndpointJson()
            } catch (e: Exception) {
                APLogger.error(TAG, "Failed to cache endpoints json", e)
            }
        }
    }

    /**
     * Stops at the first item that matches; getJSONObject throws if an element is not an object.
     */
    private fun JSONArray.any(function: (JSONObject) -> Boolean): Boolean {
        for (i in 0 until this.length()) {
            val item = getJSONObject(i)

            if (function(item)) return true
        }

        return false
    }
}
