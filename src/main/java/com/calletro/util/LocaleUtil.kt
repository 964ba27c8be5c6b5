package com.calletro.util

import android.os.Build

import com.calletro.app.CustomApplication
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.serialization.SerializationUtils

import java.util.Locale

/**
 * Helper class to work with locales and languages
 */
object LocaleUtil {
    private const val TAG = "LocaleUtil"

    private fun asLocale(locale: String): Locale {
        // Replace underscore with hyphen
        // Underscore is invalid and used locally
        // But it is hard to forbid this entirely
        return Locale.forLanguageTag(locale.replace("_", "-"))
    }

    /**
     * Returns every device locale in preference order on API 24+, otherwise a single-element list
     * with the primary locale.
     */
    private fun getDeviceLocales() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val config = android.content.res.Resources.getSystem().configuration
        // config::getLocales was added in API 24, but deprecated method has been used before
        val locales = config.locales

        // An empty LocaleList falls back to the single configuration locale, so the result is
        // never empty.
        if (!locales.isEmpty) {
            (0 until locales.size()).map { locales[it] }
        } else {
            listOf(android.content.res.Resources.getSystem().configuration.locale)
        }
    } else {
        listOf(android.content.res.Resources.getSystem().configuration.locale)
    }

    /**
     * Prefers a device locale with the same language, so its region is kept: "en" yields "en_GB"
     * on a device set to en-GB. With no match, the bare code is parsed.
     */
    private fun findPreferredLocale(language: String) = getDeviceLocales().find {
        it.language.equals(language, ignoreCase = true)
    } ?: asLocale(language)

    @JvmStatic
    fun initialize() {
        // Initialize locale to persisted value (from storage), or re-initialize it
        AppData.getPersistedLocale().also { localeJson ->
            if (localeJson.isNullOrEmpty()) {
                CustomApplication.initLocale()
            } else {
                // A persisted value that fails to deserialize is logged and replaced by a fresh
                // initialization rather than aborting startup.
                try {
                    val locale = SerializationUtils.fromJson(localeJson, Locale::class.java)

                    CustomApplication.setApplicationLocale(locale)
                    // This updates the static data containing current locale
                    AppData.setLocale(locale)
                } catch (ex: Exception) {
                    APLogger.error(
                        TAG, "Failed to deserialize locale: $localeJson, " +
                                "performing re-initialization",
                        ex
                    )

                    // Fall back to re-initializing the locale
                    CustomApplication.initLocale()
                }
            }
        }

        // Runs on both paths, so a persisted UI language is always handed to CustomApplication
        // when present.
        validatePersistedLocale()
    }

    // Two-letter language codes are matched against the device locales first
    private fun resolveLocale(code: String) = if (2 == code.length) {
        findPreferredLocale(code)
    } else {
        asLocale(code)
    }

    /**
     * Sets application language from string
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun setAppLanguage(language: String) {
        APLogger.info(TAG, "Setting app language to $language")

        // Two-letter codes go through the device-locale match; longer tags such as "pt-BR" or
        // "pt_BR" are parsed directly.
        val locale = resolveLocale(language)
        val localeString = locale.toString()

        // An unparseable tag gives a Locale whose toString() is empty, which is treated as
        // unsupported.
        if (localeString.isEmpty()) {
            APLogger.error(TAG, "Could not resolve locale $language")

            throw (IllegalArgumentException("Language %s is not supported".format(language)))
        } else {
            APLogger.debug(TAG, "Language string $language resolved to locale $locale")
        }

        val availableLocalizations = AppData.getAvailableLocalizations()
        // The raw input string is checked, not the resolved locale, so "pt_BR" and "pt-BR" must
        // each appear as listed.
        if (false == availableLocalizations.contains(language)) {
            throw IllegalArgumentException(
                "UI language $language is not in supported list $availableLocalizations"
            )
        }

        // Nothing is persisted or applied until both checks pass, so a rejected language leaves
        // the previous state untouched.
        AppData.setLocale(locale, true)

        // Update application resources configuration with the new locale
        val configuration = AppContext.get().resources.configuration
        configuration.locale = locale
        AppContext.get().resources.updateConfiguration(configuration, null)

        // Update language for local storage and session storage
        LocalStorage.set("languageLocale", language)
        CustomApplication.setUILanguage(language)

        SessionStorage.set("languageLocale", language)
        // Language and country come from the resolved locale; a device match can add a region the
        // caller never passed.
        SessionStorage.set("languageCode", locale.language)
        SessionStorage.set("countryCode", locale.country)
        SessionStorage.set("uiLanguage", language)
    }

    /**
     * Checks if persisted UI language parameter matches app locale configuration, otherwise
     * shows warnings - do not handle locale selection here
     */
    private fun validatePersistedLocale() {
        LocalStorage.get("languageLocale").let {
            if (!it.isNullOrEmpty()) {
                val locale = AppData.getLocale()
                val localeString = locale.toString()
                // Replace underscore with hyphen, because underscores can be saved locally
                val localeTag = localeString.replace("_", "-")

                // Check app locale and uiLanguage value compatibility
                if (it != locale.language && it != localeTag) {
                    APLogger.warn(
                        TAG,
                        "App locale %s and UI language %s do not match".format(
                            localeTag, it
                        )
                    )
                }

                // Supply ui language
                CustomApplication.setUILanguage(it)
            }
        }
    }
}
