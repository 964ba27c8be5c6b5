/*
 * Keeps a process-wide, in-memory session store of string values grouped by namespace under a
 * single "zapp" root. init fills the default namespace from app properties, OS and device data and
 * the current locale. Reads and writes go through the public set/get/remove wrappers into
 * synchronized private helpers, which also post key-level storage events; namespace removal posts
 * its own event. Observers registered through registerChanges hear only whole-session refreshes
 * from init and notifyChange, not single set or remove calls. Until init runs, the default
 * namespace holds only keys written directly with set.
 */
package com.calletro.session

import android.content.Context
import android.os.Build
import android.webkit.WebSettings

import com.calletro.app.CustomApplication
import com.calletro.identityservice.UUIDUtil
import com.calletro.storage.LocalStorage
import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.StorageEvents
import com.calletro.util.APDebugUtil
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.serialization.SerializationUtils

import java.util.Observable
import java.util.Observer

object SessionStorage {

    /**
     * Shared by init, notifyChange and the register methods; it is a MutableObservable so that
     * every notify call actually reaches observers.
     */
    private val changeEvent: Observable = MutableObservable()

    //region session keys
    const val ACCOUNT_ID = "accountId"
    const val BUNDLE_ID = "bundleIdentifier"
    const val OS_TYPE = "os_type"
    const val PLATFORM = "platform"
    const val VERSION = "ver"
    const val CALLETRO2 = "calletro2"
    const val LOCALE = "locale"
    const val DEVICE_TYPE = "deviceType"
    const val DEVICE_WIDTH = "deviceWidth"
    const val DEVICE_HEIGHT = "deviceHeight"
    const val FAMILY_ID = "app_family_id"
    const val VERSION_NAME = "version_name"
    const val STORE = "store"
    const val MODEL = "device_model"
    const val VENDOR = "device_make"
    const val APP_NAME = "app_name"
    const val APPLICATION_ENVIRONMENT = "application_environment"
    const val IS_RTL = "is_rtl"
    const val BUILD_VERSION = "build_version"
    const val BUCKET_ID = "bucket_id"
    const val REACT_NATIVE_PACKAGER_ROOT = "react_native_packager_root"
    const val VERSION_ID = "version_id" // The version id of the App.
    const val ZAPP_ACCOUNT_ID = "zapp_account_id"
    const val ACCOUNTS_ACCOUNT_ID = "accountsAccountId"
    const val SDK_VERSION = "sdk_version"
    const val LANGUAGE = "language"
    const val COUNTRY = "country"
    const val COUNTRY_CODE = "countryCode"
    const val LANGUAGE_CODE = "languageCode"
    const val LANGUAGE_LOCALE = "languageLocale"
    const val LANGUAGES = "languages"
    const val UI_LANGUAGE = "uiLanguage"
    const val RIVERS_URL = "rivers_url"
    const val RIVERS_CONFIGURATION_ID = "rivers_configuration_id"
    const val STYLES_URL = "styles_url"
    const val API_SECRET_KEY = "apiSecretKey"
    const val URL_SCHEME_KEY = "urlScheme"
    const val DEVICE_NAME = "deviceName"
    const val DEVICE_MAKE = "deviceMake"
    const val DEVICE_MODEL = "deviceModel"
    const val OS_VERSION = "osVersion"
    const val REMOTE_CONFIGURATION_URL = "remote_configuration_url"
    const val USER_AGENT_KEY = "userAgent"
    const val PLUGIN_CONFIGURATION_URL = "plugin_configuration_url"
    const val UUID = "uuid"
    const val ADVERTISING_ID = "advertisingIdentifier"
    const val SESSION_ID = "session_id"
    const val KEY_ACTIVE_LAYOUT_ID = "active_layout_id"
    const val KEY_DEFAULT_LAYOUT_ID = "default_layout_id"
    //endregion

    const val DEFAULT_NAMESPACE = "calletro.v2"

    /**
     * The session contents is kept into a structure like this: {"zapp":{"calletro.v2":{"additionProp1":"string","additionProp2":"string","additionProp3":"string"}}}
     */
    private var session: MutableMap<String, MutableMap<String, MutableMap<String, String?>>> =
        mutableMapOf(
            "zapp" to mutableMapOf(
                DEFAULT_NAMESPACE to mutableMapOf()
            )
        )

    private const val TAG = "SessionStorage"

    /**
     * Sets key / value pair in the session storage in the desired namespace.
     *
     * @param key
     * @param value
     * @param namespace [DEFAULT_NAMESPACE] value is used if none is passed
     */
    @JvmOverloads
    fun set(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE) =
        setValue(key, value, namespace)

    /**
     * Retrieves value for key / namespace
     *
     * @param key
     * @param namespace [DEFAULT_NAMESPACE] value is used if none is passed
     */
    @JvmOverloads
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? =
        getValue(key, namespace)

    /**
     * Removes desired key / namespace value
     *
     * @param key
     * @param namespace [DEFAULT_NAMESPACE] value is used if none is passed
     */
    @JvmOverloads
    fun remove(key: String, namespace: String = DEFAULT_NAMESPACE) =
        removeValue(key, namespace)

    /**
     * Synchronized so the JSON snapshot is not taken while another synchronized call, init
     * included, changes the maps.
     */
    @JvmOverloads
    @Synchronized
    fun getAll(namespace: String? = ""): String {
        // A null, empty or blank namespace, including the default argument, serializes the whole
        // tree with its zapp root; a named namespace that does not exist yields an empty string
        // rather than JSON.
        if (namespace.isNullOrBlank()) {
            return SerializationUtils.toJson(session)
        }
        return if (session["zapp"]?.get(namespace) != null) {
            SerializationUtils.toJson(session["zapp"]?.get(namespace))
        } else {
            ""
        }
    }

    /**
     * Retrieves a NameSpace map
     *
     * @param namespace
     * @return the namespace map, or null if there is none.
     */
    @Synchronized
    fun getNamespace(namespace: String): Map<String, *>? =
        session["zapp"]?.get(namespace)

    /**
     * Retrieves a NameSpaces list
     *
     * @return a list of strings.
     */
    @Synchronized
    fun getNamespaces() =
        session["zapp"]?.keys?.toList() ?: emptyList()


    /**
     * Initializes / Updates the session storage with the latest values
     *
     * @param context
     */
    @Synchronized
    fun init(context: Context) {
        // This is null only after removeNamespace dropped the default namespace; init then writes
        // nothing but still notifies observers.
        val calletroV2 = session["zapp"]?.get(DEFAULT_NAMESPACE)

        calletroV2?.apply {
            // Clearing first drops every key written earlier in this namespace, whether by set or
            // by a previous init, so only the values below remain.
            clear()

            val appContext = AppContext.get()
            // Read once so that the locale map, languageCode and countryCode all come from the
            // same locale.
            val locale = CustomApplication.getApplicationLocale()

            put(ACCOUNT_ID, AppData.getProperty(ACCOUNT_ID))
            put(BUNDLE_ID, OSUtil.getBundleId())
            put(OS_TYPE, "android")
            put(PLATFORM, OSUtil.getPlatform())
            put(VERSION, OSUtil.getZappAppVersion())

            // Stored in the Map's toString form, e.g. {broadcasterId=b1, apiPrivateKey=k1}, not as
            // JSON.
            val calletro_v2 = mapOf(
                "broadcasterId" to AppData.getProperty("broadcasterId"),
                "apiPrivateKey" to AppData.getProperty("apiPrivateKey")
            )

            put(
                CALLETRO2,
                calletro_v2.toString()
            )

            val userLocale = mapOf(
                "language" to locale.language,
                "country" to locale.country
            )

            // Also stored in toString form, e.g. {language=en, country=US}.
            put(LOCALE, userLocale.toString())

            // The TV checks come before the tablet check, so a device that reports both is
            // recorded as tv; anything else falls back to phone.
            put(
                DEVICE_TYPE, when {
                    OSUtil.isTv() -> "tv"
                    OSUtil.isFireTv(AppContext.get()) -> "tv"
                    OSUtil.isTablet() -> "tablet"
                    else -> "phone"
                }
            )

            put(DEVICE_WIDTH, OSUtil.getScreenWidth(appContext).toString())
            put(DEVICE_HEIGHT, OSUtil.getScreenHeight(appContext).toString())
            put(FAMILY_ID, AppData.getProperty("appFamilyId"))
            put(VERSION_NAME, OSUtil.getZappAppVersion())
            put(
                STORE,
                AppData.getApplicationStore().getZappStore().toString()
            )
            // Manufacturer and model are read once and written under two key pairs:
            // device_make/device_model here and deviceMake/deviceModel further down.
            val mfg = Build.MANUFACTURER
            put(VENDOR, mfg)
            val model = Build.MODEL
            put(MODEL, model)

            // nonLocalizedLabel is null when the label comes from a string resource, so the entry
            // is then stored as null.
            put(
                APP_NAME,
                context.applicationInfo.nonLocalizedLabel?.toString()
            )
            // Stores the debug flag as the text true or false.
            put(APPLICATION_ENVIRONMENT, APDebugUtil.getIsInDebugMode().toString())
            put(IS_RTL, AppData.isRTL().toString())
            put(BUILD_VERSION, OSUtil.getAppVersionCode(context).toString())
            put(BUCKET_ID, AppData.getProperty("bucketId"))

            put(VERSION_ID, AppData.getProperty("zappVersionId"))
            put(SDK_VERSION, AppData.getProperty("ZappSdkVersion"))
            // Reads the same accountId property as ACCOUNT_ID above and stores it under a second
            // key.
            put(ZAPP_ACCOUNT_ID, AppData.getProperty("accountId"))
            put(ACCOUNTS_ACCOUNT_ID, AppData.getProperty("crossDomainAccountsId"))

            val languageCode = OSUtil.normalizeLanguageCode(locale.language)
            val languageLocaleFromLocalStorage: String? =
                LocalStorage.get(LANGUAGE_LOCALE)
            // The LocalStorage value wins unless it is null or empty; in that case the normalized
            // code from the current locale's language is used.
            put(
                LANGUAGE_LOCALE,
                if (languageLocaleFromLocalStorage.isNullOrEmpty()) languageCode else languageLocaleFromLocalStorage
            )
            put(LANGUAGE_CODE, languageCode)
            put(COUNTRY_CODE, locale.country)
            val languages = AppData.getAvailableLocalizations()
            // Joined with commas and no spaces, so [en, he] becomes en,he.
            put(LANGUAGES, languages.joinToString(separator = ","))
            put(UI_LANGUAGE, CustomApplication.getUILanguage())
            put(RIVERS_CONFIGURATION_ID, AppData.getProperty("riversConfigurationId"))
            // Reads the same property that is already placed inside the calletro2 entry.
            put(API_SECRET_KEY, AppData.getProperty("apiPrivateKey"))
            // Wrapped as a one-element JSON-style array, so prefix abc gives ["abc"]; through
            // string interpolation, a null property becomes the text null inside the quotes.
            put(
                URL_SCHEME_KEY,
                "[\"${AppData.getProperty("url_scheme_prefix")}\"]"
            )
            put(DEVICE_NAME, OSUtil.getDeviceName(context))
            put(DEVICE_MAKE, mfg)
            put(DEVICE_MODEL, model)
            // Adds the Android prefix to the release string, e.g. release 13 gives Android 13.
            put(OS_VERSION, "Android " + Build.VERSION.RELEASE)
            put(USER_AGENT_KEY, WebSettings.getDefaultUserAgent(context))


            // When no UUID exists yet, setUUID is called, but this pass stores no UUID key; the id
            // appears only once a later init finds it.
            val id = UUIDUtil.getUUID()

            if (id == null)
                UUIDUtil.setUUID()
            else
                put(UUID, id)

        }
        // Runs even when nothing was written, and observers receive no argument naming the keys
        // that changed.
        changeEvent.notifyObservers()
    }

    /**
     * Notify observers
     *
     */
    fun notifyChange() {
        // Lets code that changed values through set or remove send observers the same refresh that
        // init sends.
        changeEvent.notifyObservers()
    }

    /**
     * Register observer on changes performs
     *
     * @param observer
     */
    fun registerChanges(observer: Observer) =
        changeEvent.addObserver(observer)

    /**
     * Unregister observer from changes
     *
     * @param observer
     */
    fun unRegisterChanges(observer: Observer) =
        changeEvent.deleteObserver(observer)

    @Synchronized
    private fun getValue(key: String, namespace: String): String? {
        // A missing namespace, a missing key and a key explicitly set to null all give null.
        return session["zapp"]?.get(namespace)?.get(key)
    }

    /**
     * Removes desired namespace object
     *
     * @param namespace from where to remove the desired object
     */
    @Synchronized
    fun removeNamespace(namespace: String) {
        // The event is posted whether or not the namespace existed.
        session["zapp"]?.remove(namespace)
        StorageEvents.postNamespaceRemoved(namespace, Storages.StorageType.session)
    }

    @Synchronized
    private fun setValue(key: String, value: String?, namespace: String) {
        // Namespaces are created lazily on first write, so set works for a namespace that does not
        // exist yet.
        if (session["zapp"]?.get(namespace) == null) {
            session["zapp"]?.set(namespace, mutableMapOf())
        }

        // A null value stays as a present entry mapped to null rather than removing the key, yet
        // it is reported as a removal.
        session["zapp"]?.get(namespace)?.set(key, value)
        if (value == null) {
            StorageEvents.postKeyRemoved(key, namespace, Storages.StorageType.session)
        } else {
            StorageEvents.postKeyChanged(key, namespace, Storages.StorageType.session, value)
        }
    }

    @Synchronized
    private fun removeValue(key: String, namespace: String) {
        val namespaceMap = session["zapp"]?.get(namespace)
        if (namespaceMap != null) {
            val removedValue = namespaceMap.remove(key)

            // Absent keys and keys holding null post no event, so set(key, null) followed by
            // remove sends only one removal.
            if (removedValue != null) {
                StorageEvents.postKeyRemoved(key, namespace, Storages.StorageType.session)
            }
        }
    }

    /**
     * java.util.Observable ignores notifyObservers unless its changed flag is set; setting it here
     * makes each call deliver, and the base call clears the flag again.
     */
    class MutableObservable : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }
}
