/*
 * Serves localized strings for a plugin from its configuration's localizations object, which maps
 * each UI language to key-to-text pairs. Lookups try the current UI language, then the first
 * language listed, then the plugin's default localization, then the caller's default, then an
 * empty string. The companion builds helpers from a plugin or a plugin ID.
 */
package com.calletro.util

import com.calletro.app.CustomApplication
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

class LocalizationHelper(plugin: Plugin) : AppData.ILocalizationProvider {
    private val localizations = extractLocalizations(plugin)
    /**
     * Falls back to the first language in configuration order; with no localizations this is an
     * empty map.
     */
    private val firstLocalization = localizations.entries.firstOrNull()?.value ?: emptyMap()
    private val defaultLocalization = plugin.defaultLocalization

    private fun getDefault(key: String, default: String?) =
        firstLocalization[key] ?: defaultLocalization[key] ?: default

    override fun get(key: String, default: String?): String {
        // Get string by key from localizations, or from default localization, or return default value
        val uiLanguage = CustomApplication.getUILanguage()

        // E.g. UI language "fr" with only "en" configured reads the key from "en"; a key found
        // nowhere with a null default yields an empty string.
        return localizations[uiLanguage]?.get(key) ?: getDefault(key, default) ?: ""
    }

    companion object {
        // Text Extensions key
        private const val localizationsKey = "localizations"

        // Get text extension data from plugin as first-level map - from ui language to map of
        // key-value text resources, pairs of translation key(variable name) -> translated text
        private fun extractLocalizations(plugin: Plugin): Map<String, Map<String, String>> {
            return plugin.getConfiguration()?.get(localizationsKey)?.let {
                // A missing, null or non-object value gives no localizations.
                if (it.isJsonNull || !it.isJsonObject) {
                    return mapOf()
                }

                return it.asJsonObject.entrySet()
                    .map { localizationGroup ->
                        localizationGroup.key to localizationGroup.value.asJsonObject.entrySet()
                            .map { keyValuePair ->
                                keyValuePair.key to keyValuePair.value.asString
                            }
                            .toMap()
                    }
                    .toMap()
            } ?: mapOf()
        }

        @JvmStatic
        fun fromPluginId(pluginID: String): LocalizationHelper {
            // An unknown ID throws instead of returning null.
            val plugin = PluginManager.getInstance().getPlugin(pluginID)
                ?: throw (Exception("Plugin $pluginID does not exist"))

            return LocalizationHelper(plugin)
        }

        @JvmStatic
        fun fromPlugin(plugin: Plugin): LocalizationHelper {
            return LocalizationHelper(plugin)
        }
    }
}
