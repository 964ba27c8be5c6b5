/*
 * Holds app-wide configuration in one lazily created instance: a Properties map loaded from a
 * bundled asset, plus locale, localization provider, store and a few UI flags. Every static
 * accessor goes through getInstance, which on first use tries once to replace the instance with a
 * copy deserialized from JSON kept in shared preferences. Setters that change persisted state
 * raise a shared dirty flag, which is mirrored into APDynamicConfiguration, and persistAppData
 * writes the instance back as JSON on a background task only while a flag is raised. The
 * properties map is null on a freshly constructed instance, so property getters need
 * loadProperties, or a recovered copy, to have supplied it first.
 */
package com.calletro.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calletro.BuildConfig;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp.model.APAppMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AppData {

    private static final String TAG = AppData.class.getSimpleName();
    private static final String SEARCHABLE_ITEMS_KEY = "searchable items key";
    /**
     * Can be swapped for a deserialized copy during recovery, so a reference taken before the
     * first getInstance call may point to a discarded object.
     */
    private static AppData _instance;

    /**
     * Starts true; recovery in getInstance clears it, and the property and store setters raise it
     * again.
     */
    private static boolean isDirty = true;

    public static final String IS_APP_RUNNING = "is_app_running";

    private Properties properties;
    /**
     * Marked transient, so serializers that honor the modifier leave it out of the persisted JSON
     * and it must be set again on each run.
     */
    private transient ILocalizationProvider appLocalization;
    /**
     * Also transient; when it is null, getLocale falls back to the application locale.
     */
    private transient Locale locale = null;
    /**
     * loadProperties fills this from the "languages" property only while it is still empty.
     */
    private List<String> availableLocalizations = new ArrayList<String>();
    private boolean isPlayerRunning = false;
    private boolean isTakeovereventInProcess = false;
    private boolean isSyncButtonActive = true;
    /**
     * Defaults to the store fixed at build time; setApplicationStore overrides it and marks the
     * data dirty.
     */
    private ApplicationStore applicationStore = BuildConfig.STORE;
    private APDynamicConfiguration dynamicConfiguration;

    public static String getTag() {
        return TAG;
    }

    private boolean accountLoadedSuccessfuly = false;
    /**
     * When false, persistAppData and recoverAppDataIfNeeded both return at once.
     */
    private static boolean serializationEnabled = true;

    /**
     * Transient, so a deserialized copy starts with false; the finally block in recovery sets it
     * on whichever instance ends up current.
     */
    private transient boolean recovered = false;

    public static void updateDirty(boolean isDirty) {
        setDirty(isDirty);
    }

    /**
     * Resets only the three UI flags; it does not touch accountLoadedSuccessfuly and does not mark
     * the data dirty.
     */
    public static void clearAccountData() {
        AppData appData = AppData.getInstance();
        appData.isPlayerRunning = false;
        appData.isTakeovereventInProcess = false;
        appData.isSyncButtonActive = true;
    }

    public static Object getAPExtension(String className) {
        return null;
    }

    private static Map<String, Object> extensionMap;

    /**
     * Assigns the static map, so the value is shared rather than held per instance.
     */
    public void setExtensionMap(Map extensionMap) {
        this.extensionMap = extensionMap;
    }

    /**
     * Each constant carries the ZappStore it maps to, for example android maps to google_play.
     */
    public enum ApplicationStore {
        android(ZappStore.google_play),
        amazon(ZappStore.amazon),
        samsung(ZappStore.samsung_store);


        ZappStore zappStore;

        ApplicationStore(ZappStore zappStore) {
            this.zappStore = zappStore;
        }

        public ZappStore getZappStore() {
            return zappStore;
        }
    }

    public enum ZappStore {
        google_play,
        amazon,
        samsung_store
    }


    /**
     * Private so instances come only from getInstance or from deserialization; it initializes the
     * dynamic configuration instance as a side effect.
     */
    private AppData() {
        dynamicConfiguration = APDynamicConfiguration.getInstance();
        dynamicConfiguration.init();
    }

    /**
     * Recovery is called on every call but returns early once the recovered flag is set, so only
     * the first call can replace the instance.
     */
    public static synchronized AppData getInstance() {
        if (_instance == null) {
            _instance = new AppData();
        }

        _instance.recoverAppDataIfNeeded(AppContext.get());

        return _instance;
    }

    public interface ILocalizationProvider {

        String get(String id, String defaultText);
    }

    /**
     * Fetches the localization object, either from memory or from the default theme plugin.
     *
     * @return a localization object
     */
    public static synchronized ILocalizationProvider getAppLocalization() {
        // A null provider in memory triggers a lookup in the default theme plugin, whose result is
        // cached for later calls.
        ILocalizationProvider local = getInstance().appLocalization;
        if (local == null) {
            local = importDefaultLocalization();
        }
        return local;
    }

    /**
     * Attempts to fetch the default localization shipped with zapp, will only work if you have the default theme plugin on startup.
     */
    private static ILocalizationProvider importDefaultLocalization() {

        // Returns null when the plugin is absent, so getAppLocalization can return null too.
        Plugin defaultLocalizationPlugin = PluginManager.getInstance().getPlugin("default_theme");
        if (defaultLocalizationPlugin != null) {
            ILocalizationProvider localization = LocalizationHelper.fromPlugin(defaultLocalizationPlugin);
            // Caching it here lets later getAppLocalization calls skip the plugin lookup.
            setAppLocalization(localization);

            APLogger.debug(TAG, "Imported default localization, application is probably offline");

            return localization;
        } else {
            APLogger.error(TAG, "Failed to load default localization, theme plugin is not present");
        }

        return null;
    }

    public static ApplicationStore getApplicationStore() {
        return getInstance().applicationStore;
    }

    /**
     * The splitter is a regex for String.split; for example "a;b;;c" gives ["a", "b", "", "c"],
     * and trailing empty entries are dropped.
     */
    public static String[] getArrayProperty(String name) {
        return AppData.getArrayProperty(name, ";");
    }

    public static String[] getArrayProperty(String name, String splitter) {
        String prop = AppData.getProperty(name);
        // A missing or empty property gives an empty array, never null.
        if (StringUtil.isEmpty(prop)) {
            return new String[0];
        }

        return prop.split(splitter);
    }

    @NonNull
    public static List<String> getAvailableLocalizations() {
        return AppData.getInstance().availableLocalizations;
    }

    public static boolean getBooleanProperty(String name) {
        String value = AppData.getProperty(name);
        // Trims before parsing, so " TRUE " gives true, while "yes" or a missing value gives
        // false.
        boolean result = (!StringUtil.isEmpty(value)) && Boolean.parseBoolean(value.trim());
        return result;
    }

    public static String getCrossDomainAccountId() {
        return AppData.getProperty("crossDomainAccountsId");
    }

    /**
     * Returns gcm registration id from shared preferences
     */
    public static String getGCMRegistrationId() {
        PreferenceUtil prefUtil = PreferenceUtil.getInstance();
        return prefUtil.getStringPref("gcmRegistrationId", null);
    }

    public static int getIntegerProperty(String name, int defaultValue) {
        int value;
        try {
            // A missing property or text such as "12 " with a space makes valueOf throw, and every
            // such exception falls back to defaultValue.
            value = Integer.valueOf(AppData.getProperty(name));
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Including the version code, for example "loadingSequenceCached42", means the cached flag
     * reads false again after an app update.
     */
    private static String getLoadingSequenceCachedKey() {
        return "loadingSequenceCached" + OSUtil.getAppVersionCode(AppContext.get());
    }

    @NonNull
    public static Locale getLocale() {

        Locale out = getInstance().locale;
        if (out != null) {
            return out;
        }
        APLogger.error(TAG, "Locale was not initialized");
        return CustomApplication.getApplicationLocale();

    }

    public static String getPersistedLocale() {
        PreferenceUtil prefUtil = PreferenceUtil.getInstance();
        // Returns the JSON written by setLocale with updateRtl true, or null if none was saved.
        return prefUtil.getStringPref("appLocale", null);
    }

    public static Properties getProperties() {
        return getInstance().properties;
    }

    public static String getProperty(String name) {
        // Throws if properties has not been set yet by loadProperties or recovery.
        Properties properties = AppData.getInstance().properties;
        return properties.getProperty(name);
    }

    public static String getProperty(String name, String def) {

        String prop = AppData.getProperty(name);
        // An empty string is treated the same as a missing key.
        if (StringUtil.isEmpty(prop)) {
            return def;
        }

        return prop;
    }

    public static String getRemoteConfigurationJson() {
        return AppData.getProperty("remote_configuration");
    }

    public static boolean isAccountLoadedSuccessfully() {
        return getInstance().accountLoadedSuccessfuly;
    }


    private static boolean isDirty() {
        // Either this class's flag or the dynamic configuration's flag is enough to trigger a
        // write.
        return isDirty || APDynamicConfiguration.isDirty();
    }

    public static boolean isLoadingSequenceCached() {
        String key = getLoadingSequenceCachedKey();
        boolean value = AppData.getBooleanProperty(key);
        return value;
    }

    public static boolean isRTL() {
        return AppData.getBooleanProperty("isRtl");
    }

    public static boolean isSyncButtonActive() {
        return getInstance().isSyncButtonActive;
    }

    public static boolean isTakeovereventInProcess() {
        return getInstance().isTakeovereventInProcess;
    }

    public static boolean isUIBuilder() {
        return AppData.getBooleanProperty("isUIBuilder");
    }

    public static boolean isUiBuilderNavBarApiUsed() {
        return AppData.getBooleanProperty("ui_builder_navigation_bar_api");
    }

    public static boolean isUiBuilderRootApiEnabled() {
        return AppData.getBooleanProperty("ui_builder_root_api");
    }

    public static boolean isZappPipesEnabled() {
        return AppData.getBooleanProperty("zappPipesEnabled");
    }

    public static void loadProperties(Context context) {

        try {
            Properties loadedProps = new Properties();
            // Try-with-resources closes the asset stream even when load throws.
            try (InputStream propsStream = context.getAssets().open("calletro.properties")) {
                loadedProps.load(propsStream);
            }

            AppData appData = getInstance();
            // On first load the bundled set is adopted whole; otherwise it is merged over the
            // values already held, such as recovered ones.
            if (AppData.getInstance().properties == null) {
                AppData.getInstance().properties = loadedProps;
            } else {
                // if zapp version changed, remove all cached remote values
                if (appData.versionChanged(loadedProps)) {
                    // remove remote_configuration value
                    AppData.getInstance().properties.remove("remote_configuration");
                    // clear all remote plugin configuration values
                    AppData.getInstance().properties.remove("remote_plugin_configurations");
                }

                // copy all the values
                Enumeration<?> propNames = loadedProps.propertyNames();
                // Each bundled key overwrites the current value through setProperty, while keys
                // absent from the file, like cached remote values, are kept.
                while (propNames.hasMoreElements()) {
                    String key = (String) propNames.nextElement();
                    AppData.setProperty(key, loadedProps.getProperty(key));
                }
            }

            // When present, it redirects APAppMetaData to this host.
            String s3Hostname = AppData.getInstance().properties.getProperty("s3_hostname");
            if (!TextUtils.isEmpty(s3Hostname)) {
                APLogger.debug(TAG, "s3_hostname key is defined as " + s3Hostname);
                APAppMetaData.setHost(s3Hostname);
            }

            // Only filled when empty, so a recovered or explicitly set list is not overwritten;
            // getArrayProperty never returns null, so only the length check matters.
            if (AppData.getInstance().availableLocalizations.isEmpty()) {
                String[] langs = AppData.getArrayProperty("languages", ",");
                if (langs != null && langs.length > 0) {
                    AppData.getInstance().availableLocalizations.addAll(Arrays.asList(langs));
                }
            }
            // Marks the merged set dirty so the next persistAppData call writes it.
            setDirty(true);

        } catch (IOException e) {
            // Only IOException is caught; a missing asset leaves the current properties as they
            // were.
            APLogger.error(TAG, "Missing properties file");
        }
    }

    public static void persistAppData(final Context context) {

        if (!serializationEnabled) {
            return;
        }

        // Nothing is scheduled when no change is pending.
        if (isDirty()) {

            AsyncTask<Void, Void, Void> persistTask = new AsyncTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        // Clears the flag before serializing, so a change made meanwhile stays
                        // dirty; a failed write is not retried until something changes again.
                        updateDirty(false);
                        // Serializes whatever instance is current at that moment, not one captured
                        // when the task was created.
                        String appDataJson = SerializationUtils.toJson(AppData.getInstance());
                        PreferenceUtil.getInstance().setStringPref(APP_DATA_JSON, appDataJson);
                    } catch (Throwable t) {
                        APLogger.error(TAG, "Failed to persist AppData");
                        t.printStackTrace();
                    }

                    return null;
                }
            };

            persistTask.execute();
        }
    }

    /**
     * Preference key under which the JSON copy is stored and later read by recovery.
     */
    private static final String APP_DATA_JSON = "AppDataJson";

    public static void setAccountLoadedSuccessfully() {
        getInstance().accountLoadedSuccessfuly = true;
    }

    /**
     * Synchronized together with getAppLocalization, so a reader never sees a half-swapped
     * provider.
     */
    public static synchronized void setAppLocalization(ILocalizationProvider appLocalization) {
        getInstance().appLocalization = appLocalization;
    }

    public static void setApplicationStore(ApplicationStore appStore) {
        getInstance().applicationStore = appStore;
        setDirty(true);
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here.
     */
    public static void setAvailableLocalizations(@NonNull List<String> availableLocalizations) {
        getInstance().availableLocalizations = availableLocalizations;
        setDirty(true);
    }

    /**
     * Updates the boolean property in {@link #properties} and {@link #isDirty}
     */
    public static void setBooleanProperty(String name, boolean value) {
        String stringValue = String.valueOf(value);
        AppData.getInstance().properties.setProperty(name, stringValue);
        setDirty(true);
    }

    /**
     * Moves both flags together, so clearing here also clears the dynamic configuration's pending
     * state.
     */
    private static void setDirty(boolean isDirty) {

        AppData.isDirty = isDirty;
        APDynamicConfiguration.setDirty(isDirty);
    }

    /**
     * Saves gcm registration id into shared preferences
     */
    public static void setGCMRegistrationId(String value) {
        PreferenceUtil prefUtil = PreferenceUtil.getInstance();
        prefUtil.setStringPref("gcmRegistrationId", value);
    }

    public static void setIsSyncButtonActive(boolean isTakeoverSync) {
        getInstance().isSyncButtonActive = isTakeoverSync;
    }

    public static void setLoadingSequenceCached(boolean value) {
        String key = getLoadingSequenceCachedKey();
        AppData.setBooleanProperty(key, value);
    }

    public static void setLocale(Locale locale) {
        // Sets the locale in memory only, without saving it to preferences.
        setLocale(locale, false);
    }

    /**
     * The flag only decides whether the locale is saved to preferences; nothing here changes an
     * RTL property.
     */
    public static void setLocale(Locale locale, boolean updateRtl) {

        AppData appData = AppData.getInstance();
        appData.locale = locale;

        // persist the locale to shared preferences when requested
        if (updateRtl) {
            PreferenceUtil prefUtil = PreferenceUtil.getInstance();
            String data = SerializationUtils.toJson(locale);

            prefUtil.setStringPref("appLocale", data);
            APLogger.info(TAG, "Persisted locale: " + data);
        }
    }

    public static void setProperty(String name, String value) {
        AppData appData = getInstance();
        appData.properties.setProperty(name, value);
        // Every property write marks the data dirty, even when the value is unchanged.
        AppData.setDirty(true);
    }

    /**
     * Stores the remote configuration json string within the {@link #properties} map.
     */
    public static void setRemoteConfigurationJson(@NonNull final String remoteConfiguration) {
        AppData.setProperty("remote_configuration", remoteConfiguration);
    }

    public static void setTakeovereventInProcess(boolean isTakeover) {
        getInstance().isTakeovereventInProcess = isTakeover;
    }

    /**
     * Compares only "zappVersionId"; an empty current value counts as unchanged, while current "5"
     * with loaded "6" or a missing loaded value counts as changed.
     */
    private boolean versionChanged(Properties loadedProps) {
        String[] vals = {"zappVersionId"};
        for (String val : vals) {
            String current = this.properties.getProperty(val);
            if (!TextUtils.isEmpty(current)) {
                String loaded = loadedProps.getProperty(val);
                if (!current.equals(loaded)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static HashSet<String> screensWithoutStatusBar;

    /**
     * Restores the app data json persisted in preferences, once per application run
     */
    public void recoverAppDataIfNeeded(Context context) {

        if (!serializationEnabled) {
            return;
        }

        if (recovered) {
            return;
        }

        try {

            // Sets the shared context before preferences are read, when it is still missing.
            if (AppContext.get() == null) {
                AppContext.set(context);
            }

            String appDataJson = PreferenceUtil.getInstance().getStringPref(APP_DATA_JSON, "");
            if (!TextUtils.isEmpty(appDataJson)) {
                // On success the freshly constructed instance from getInstance is discarded in
                // favor of this copy.
                AppData appData = SerializationUtils.fromJson(appDataJson, AppData.class);
                if (appData != null) {
                    _instance = appData;
                } else {
                    APLogger.error(TAG, "AppData serialization is null");
                }
            }

        } catch (Throwable t) {

            APLogger.error(TAG, "Failed to recover AppData");
            t.printStackTrace();
        } finally {
            // Marks whichever instance is now current, also when the persisted copy could not be
            // read, so later getInstance calls skip recovery.
            _instance.recovered = true;
            // Clears the dirty flags so a just-restored state is not written straight back.
            AppData.updateDirty(false);
        }
    }

}
