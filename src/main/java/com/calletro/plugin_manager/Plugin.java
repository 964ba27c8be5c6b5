/*
 * Holds one parsed plugin's metadata and configuration, and creates an instance of its
 * implementation class by reflection. Configuration is stored twice: getConfiguration returns the
 * JsonElement map, and the deprecated configuration field holds string forms of the same values.
 * setConfiguration rebuilds both maps, so they match only when configuration is set through it.
 * The nested Type enum maps external strings to constants without regard to case through fromStr.
 */
package com.calletro.plugin_manager;

import android.text.TextUtils;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Plugin {
    public String className;
    /**
     * Kept when the manifest has no api block, and read through isRequireStartupExecution().
     */
    public String isRequireStartupExecution = "false";
    public List<String> reactPackages = new ArrayList<>();
    public Map<String, String> defaultLocalization = new HashMap<>();

    @Deprecated
    public Map<String, String> configuration = new HashMap<>();
    private Map<String, JsonElement> new_configuration = new HashMap<>();

    public enum Type {
        UNDEFINED("UNDEFINED"),
        ERROR_MONITORING("error_monitoring"),
        ROOT_ACTIVITY_MANAGER("ROOT_ACTIVITY_MANAGER"),
        NAV_BAR("nav_bar"),
        PLAYER("PLAYER"),
        ANALYTICS("ANALYTICS"),
        NAVIGATION("NAVIGATION"),
        PUSH("PUSH"),
        BROADCASTER_SELECTOR("BROADCASTER_SELECTOR"),
        LOGIN("LOGIN"),
        GENERAL("GENERAL"),
        UI_COMPONENT("UI_COMPONENT"),
        AUTH("AUTH_PROVIDER"),
        ADVERTISEMENT("ADVERTISEMENT"),
        DEEP_LINKS("DEEP_LINKS"),
        DATA_SOURCE_PROVIDER("DATA_SOURCE_PROVIDER"),
        ARTICLE("ARTICLE"),
        AUDIO("AUDIO"),
        PHOTO_GALLERY("PHOTO_GALLERY"),
        CELL_STYLE_FAMILY("CELL_STYLE_FAMILY"),
        REACT_NATIVE("REACT_NATIVE");

        private String value;
        /**
         * Filled by the static block below after every constant exists, keyed by each value in
         * upper case.
         */
        private static Map<String, Type> map = new HashMap<>();

        Type(String value) {
            this.value = value;
        }

        /**
         * Upper-cases the input with Locale.ENGLISH, so "auth_provider" gives AUTH. An unknown
         * string gives null, and a null argument throws NullPointerException.
         */
        public static Type fromStr(String typeAsStr) {
            return map.get(typeAsStr.toUpperCase(Locale.ENGLISH));
        }

        static {
            for (Type type : Type.values()) {
                map.put(type.value.toUpperCase(Locale.ENGLISH), type);
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public Type type;
    public String identifier;
    public String manifestVersion;
    public String name;
    public boolean isRNPlugin;
    public boolean screen;
    public String reactBundleUrl;
    private final String TAG = Plugin.class.getSimpleName();

    /**
     * Returns null when className is null, or empty for CELL_STYLE_FAMILY. Otherwise it loads the
     * class and calls its no-arg constructor. Any reflection failure, including an empty className
     * for other types, is logged and yields null, so callers must handle null.
     */
    public Object createNewInstance() {
        if (className == null) {
            return null;
        }

        if (TextUtils.isEmpty(className) &&
                Type.CELL_STYLE_FAMILY.equals(type)) {
            return null;
        }

        Object instance = null;
        try {
            Class<?> classObject = Class.forName(className);
            instance = classObject.newInstance();
        } catch (Exception e) {
            APLogger.error(TAG, "Failed to create a new plugin instance  of type " + type + ", name: " + name + ", id: " + identifier + ", class name: " + className, e);
        }
        return instance;
    }

    public Map<String, JsonElement> getConfiguration() {
        return new_configuration;
    }

    public boolean isRequireStartupExecution() {
        return StringUtil.booleanValue(isRequireStartupExecution);
    }

    /**
     * The argument must not be null. Entries that are null or JSON null are dropped.
     * new_configuration is replaced with a fresh map, while the legacy map is cleared and refilled
     * in place.
     */
    public void setConfiguration(Map<String, JsonElement> configuration) {

        new_configuration = new HashMap<>();
        for (Map.Entry<String, JsonElement> element : configuration.entrySet()) {
            JsonElement value = element.getValue();
            if (value != null && !value.isJsonNull()) {
                new_configuration.put(element.getKey(), value);
            }
        }

        this.configuration.clear();
        for (Map.Entry<String, JsonElement> entry : new_configuration.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Primitives use getAsString, so 5 becomes "5" and "x" becomes x without quotes.
            // Objects and arrays become JSON text, for example {"a":1}.
            String stringValue = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            this.configuration.put(key, stringValue);
        }
    }
}
