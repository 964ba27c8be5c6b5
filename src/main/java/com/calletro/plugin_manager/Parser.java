/*
 * Turns a JSON array of plugin manifests into a list of Plugin objects. parsePlugins reads the
 * array as raw JsonElements and binds each one to the nested JsonPlugin model with Gson.
 * getConvertedPlugin then copies the fields into a Plugin, using parseJsonPluginType to map the
 * type string to Plugin.Type. Errors are handled per element: a bad entry is logged and skipped,
 * and an unreadable top-level value gives an empty list.
 */
package com.calletro.plugin_manager;

import androidx.annotation.NonNull;

import com.calletro.util.APLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Parser {
    private static final String LOG_TAG = "PluginManagerParser";

    // Plugin types that are handled as React Native plugins
    private static final List<String> sReactPluginTypes = Arrays.asList(
            "nav_item",
            "payments",
            "cell_builder",
            "player_overlay"
    );

    /**
     * These are the exact "type" strings that parseJsonPluginType accepts. Several differ from the
     * values of the Plugin.Type constants, for example "universal_links" here against "DEEP_LINKS"
     * and "menu" against "ROOT_ACTIVITY_MANAGER", so Type.fromStr cannot stand in for that
     * mapping.
     */
    public interface JsonPluginTypes {
        String PLAYER_TYPE = "player";
        String PHOTO_GALLERY = "photo_gallery";
        String ERROR_MONITORING = "error_monitoring";
        String BROADCASTER_SELECTOR = "broadcaster_selector";
        String CELL_STYLE_FAMILY = "cell_style_family";
        String AUTH = "auth_provider";
        String ANALYTICS = "analytics";
        String NAV_BAR = "nav_bar";
        String DATA_SOURCE_PROVIDER = "data_source_provider";
        String DEEP_LINKS = "universal_links";
        String LOGIN = "login";
        String ADVERTISEMENT = "advertisement";
        String MENU_TYPE = "menu";
        String UI_COMPONENT = "ui_component";
        String ARTICLE = "article";
        String AUDIO = "audio";
        String PUSH = "push_provider";
        String GENERAL = "general";
        String NAVIGATION = "navigation";
    }

    /**
     * Matching is exact and case-sensitive. A string not handled by a case falls back to
     * sReactPluginTypes, so "payments" becomes REACT_NATIVE. Any other string throws, and a null
     * type throws NullPointerException from the String switch. getConvertedPlugin propagates
     * either error, and parsePlugins logs it and skips that plugin.
     */
    private Plugin.Type parseJsonPluginType(String type) throws Exception {

        switch (type) {
            case JsonPluginTypes.PLAYER_TYPE:
                return Plugin.Type.PLAYER;
            case JsonPluginTypes.PHOTO_GALLERY:
                return Plugin.Type.PHOTO_GALLERY;
            case JsonPluginTypes.NAV_BAR:
                return Plugin.Type.NAV_BAR;
            case JsonPluginTypes.DATA_SOURCE_PROVIDER:
                return Plugin.Type.DATA_SOURCE_PROVIDER;
            case JsonPluginTypes.BROADCASTER_SELECTOR:
                return Plugin.Type.BROADCASTER_SELECTOR;
            case JsonPluginTypes.DEEP_LINKS:
                return Plugin.Type.DEEP_LINKS;
            case JsonPluginTypes.CELL_STYLE_FAMILY:
                return Plugin.Type.CELL_STYLE_FAMILY;
            case JsonPluginTypes.ANALYTICS:
                return Plugin.Type.ANALYTICS;
            case JsonPluginTypes.NAVIGATION:
                return Plugin.Type.NAVIGATION;
            case JsonPluginTypes.PUSH:
                return Plugin.Type.PUSH;
            case JsonPluginTypes.LOGIN:
                return Plugin.Type.LOGIN;
            case JsonPluginTypes.ADVERTISEMENT:
                return Plugin.Type.ADVERTISEMENT;
            case JsonPluginTypes.MENU_TYPE:
                return Plugin.Type.ROOT_ACTIVITY_MANAGER;
            case JsonPluginTypes.ARTICLE:
                return Plugin.Type.ARTICLE;
            case JsonPluginTypes.UI_COMPONENT:
                return Plugin.Type.UI_COMPONENT;
            case JsonPluginTypes.AUDIO:
                return Plugin.Type.AUDIO;
            case JsonPluginTypes.AUTH:
                return Plugin.Type.AUTH;
            case JsonPluginTypes.ERROR_MONITORING:
                return Plugin.Type.ERROR_MONITORING;
            case JsonPluginTypes.GENERAL:
                return Plugin.Type.GENERAL;
            default:
                if (sReactPluginTypes.contains(type)) {
                    return Plugin.Type.REACT_NATIVE;
                } else {
                    throw new Exception("Bad plugin type: " + type);
                }

        }
    }

    /**
     * Never returns null. For an array of three manifests where the second has type "foo", the
     * result holds the other two plugins in their original order.
     */
    @NonNull
    public List<Plugin> parsePlugins(String json) {
        List<Plugin> plugins = new ArrayList<>();

        try {
            Gson googleJson = new Gson();

            // The anonymous TypeToken subclass keeps the generic type, so Gson yields raw
            // JsonElements. Binding each entry separately below means one malformed manifest
            // cannot fail the whole array.
            Type token = new TypeToken<ArrayList<JsonElement>>() {
            }.getType();

            List<JsonElement> elements = googleJson.fromJson(json, token);
            for (JsonElement element : elements) {
                String name;
                JsonPlugin plugin;
                try {
                    plugin = googleJson.fromJson(element, JsonPlugin.class);
                    // Reading the name here also throws NullPointerException when the element has
                    // no "plugin" object, so such entries are skipped together with the logged raw
                    // element.
                    name = plugin.plugin.name;
                } catch (Exception e) {
                    APLogger.error(LOG_TAG, "Failed to deserialize plugin from json. " + element, e);
                    continue;
                }
                // Conversion failures, such as an unknown type, are logged with the plugin name
                // and skipped.
                try {
                    plugins.add(getConvertedPlugin(plugin));
                } catch (Exception e) {
                    APLogger.error(LOG_TAG, "Error parsing plugin '" + name + "' from plugin json :" + e.getMessage() + ", will continue to next element", e);
                }
            }
        } catch (Exception e) {
            // Reached when the input is not a JSON array, or when it is null or empty, because
            // Gson then returns null and the for loop throws.
            APLogger.error(LOG_TAG, "Error parsing plugins list json, abort with empty list");
        }

        return plugins;
    }

    /**
     * Needs plugin.plugin to be non-null, which parsePlugins has already checked by reading its
     * name. The type is parsed before the className default because that default depends on it.
     */
    private Plugin getConvertedPlugin(JsonPlugin plugin) throws Exception {
        Plugin convertedPlugin = new Plugin();

        if (plugin.plugin.api != null) {
            convertedPlugin.className = plugin.plugin.api.class_name;
            // When an api block exists without require_startup_execution, the value becomes "0".
            // When there is no api block at all, the Plugin field keeps its initial "false".
            if (plugin.plugin.api != null && plugin.plugin.api.require_startup_execution != null) {
                convertedPlugin.isRequireStartupExecution = plugin.plugin.api.require_startup_execution;
            } else {
                convertedPlugin.isRequireStartupExecution = "0";
            }

            // Without react_packages, reactPackages stays the empty list set by Plugin's
            // initializer.
            if (plugin.plugin.api.reactPackages != null) {
                convertedPlugin.reactPackages = Arrays.asList(plugin.plugin.api.reactPackages);
            }
        }

        convertedPlugin.type = parseJsonPluginType(plugin.plugin.type);
        // A UI_COMPONENT plugin with no api.class_name gets the React Native adapter class, so
        // createNewInstance has a class to load.
        if (convertedPlugin.className == null && convertedPlugin.type == Plugin.Type.UI_COMPONENT) {
            convertedPlugin.className = "com.calletro.reactnative.plugins.APReactNativeAdapter";
        }
        convertedPlugin.identifier = plugin.plugin.identifier;
        convertedPlugin.manifestVersion = plugin.plugin.manifestVersion;

        // Null and JSON-null entries are dropped inside setConfiguration.
        if (plugin.configuration_json != null) {
            convertedPlugin.setConfiguration(plugin.configuration_json);
        }
        convertedPlugin.name = plugin.plugin.name;
        convertedPlugin.isRNPlugin = plugin.plugin.isRNPlugin;
        convertedPlugin.screen = plugin.plugin.screen;
        // The bundle url is either a plain string or a per-platform map
        if (plugin.plugin.reactBundleUrl != null) {
            // Gson binds an Object field to String for a JSON string and to LinkedTreeMap for a
            // JSON object. For a map only the "android" key is used, so {"ios":"a","android":"b"}
            // gives "b". Any other shape, such as a number, leaves reactBundleUrl null.
            if (plugin.plugin.reactBundleUrl instanceof String) {
                convertedPlugin.reactBundleUrl = (String) plugin.plugin.reactBundleUrl;
            } else if (plugin.plugin.reactBundleUrl instanceof LinkedTreeMap) {
                Map<String, String> renderingVersions = (LinkedTreeMap<String, String>) plugin.plugin.reactBundleUrl;
                convertedPlugin.reactBundleUrl = renderingVersions.get("android");
            }
        }

        // Each entry maps its key to initial_value, and label is not copied. If a key appears
        // twice, the later entry overwrites the earlier one in defaultLocalization.
        if (plugin.plugin.localizations != null && !plugin.plugin.localizations.isEmpty()) {
            for (JsonPlugin.JsonInnerPlugin.LocalizationEntry entry : plugin.plugin.localizations.fields) {
                convertedPlugin.defaultLocalization.put(entry.key, entry.initial_value);
            }
        }

        return convertedPlugin;
    }

    public static class JsonPlugin {
        public JsonInnerPlugin plugin;
        public List<String> ui_frameworks;
        public Map<String, JsonElement> configuration_json;

        private JsonPlugin() {
        }

        public static class JsonInnerPlugin {
            public String name;
            /**
             * A primitive boolean stays false when the key is absent, and so does isRNPlugin
             * below.
             */
            @SerializedName("screen")
            public boolean screen;
            public String identifier;
            public String type;
            @SerializedName("react_native")
            public boolean isRNPlugin;
            @SerializedName("manifest_version")
            public String manifestVersion;
            @SerializedName("react_bundle_url")
            public Object reactBundleUrl;
            public JsonApi api;
            public Localizations localizations;

            public static class JsonApi {
                public String class_name;
                public String require_startup_execution;
                @SerializedName("react_packages")
                public String[] reactPackages;
            }

            /**
             * isEmpty treats a missing fields list the same as an empty one, so getConvertedPlugin
             * never iterates a null list.
             */
            public static class Localizations {
                public List<LocalizationEntry> fields;

                private Localizations() {
                }

                public boolean isEmpty() {
                    return fields == null || fields.isEmpty();
                }
            }

            public static class LocalizationEntry {
                public String label;
                public String key;
                public String initial_value;

                private LocalizationEntry() {
                }
            }
        }
    }
}
