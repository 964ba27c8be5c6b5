/*
 * Robolectric tests of locale choice and persistence. They check how CustomApplication picks a UI
 * language from the available localizations and how initLocale falls back when there are none.
 * They also check how LocaleUtil applies a language and brings it back on the next initialize.
 * Each test first starts the SDK through Launcher.initialize().
 */
package com.calletro.app

import com.calletro.session.SessionStorage
import com.calletro.start.Launcher
import com.calletro.storage.LocalStorage
import com.calletro.util.AppData
import com.calletro.util.LocaleUtil
import com.calletro.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleTest {
    @Before
    fun startSdk() {
        Launcher.initialize()
    }

    @Test
    fun selectLocalizationPrefersLanguageAndCountryThenLanguageThenFirstMatch() {
        // An exact match on language and country wins, so en_US is chosen over "en" even though
        // "en" is listed first.
        assertTrue(CustomApplication.selectLocalization(Locale("en", "US"), listOf("en", "en_US")))
        assertEquals("en_US", CustomApplication.getUILanguage())

        // There is no fr_CA entry, so the bare language "fr" is chosen over the first entry,
        // "fr-FR".
        assertTrue(CustomApplication.selectLocalization(Locale("fr", "CA"), listOf("fr-FR", "fr")))
        assertEquals("fr", CustomApplication.getUILanguage())

        // Neither entry matches es_MX exactly or as a bare language, so the first entry with that
        // language, "es-ES", is used. AppData still keeps es_MX.
        assertTrue(CustomApplication.selectLocalization(Locale("es", "MX"), listOf("es-ES", "es-AR")))
        assertEquals("es-ES", CustomApplication.getUILanguage())
        assertEquals(Locale("es", "MX"), AppData.getLocale())

        // No entry has German, so the call returns false and the UI language stays as it was.
        assertFalse(CustomApplication.selectLocalization(Locale("de", "DE"), listOf("en")))
        assertEquals("es-ES", CustomApplication.getUILanguage())
    }

    @Test
    fun initLocaleFallsBackToLocalePropertyThenToSystemLocale() {
        // With no localizations, the LOCALE property decides, and here it gives "en".
        AppData.setAvailableLocalizations(mutableListOf())
        CustomApplication.initLocale()
        assertEquals(Locale("en"), CustomApplication.getApplicationLocale())
        assertEquals("en", CustomApplication.getUILanguage())

        // When that property is empty too, the UI language is the device locale's string form.
        AppData.setProperty(APProperties.LOCALE, "")
        CustomApplication.initLocale()
        assertEquals(CustomApplication.getDefaultDeviceLocale().toString(), CustomApplication.getUILanguage())
    }

    @Test
    fun setAppLanguageAppliesAnAvailableLanguageThatTheNextStartRestores() {
        // The chosen language is stored in AppData, LocalStorage and SessionStorage.
        LocaleUtil.setAppLanguage("es")
        assertEquals("es", AppData.getLocale().language)
        assertEquals("es", LocalStorage.get(SessionStorage.LANGUAGE_LOCALE))
        assertEquals("es", SessionStorage.get(SessionStorage.UI_LANGUAGE))

        // "fr" is not an available language, so the call throws and the locale stays Spanish.
        assertThrows(IllegalArgumentException::class.java) { LocaleUtil.setAppLanguage("fr") }
        assertEquals("es", AppData.getLocale().language)

        // Setting AppData back to English shows that initialize restores "es" from what was
        // stored.
        AppData.setLocale(Locale.ENGLISH)
        LocaleUtil.initialize()
        assertEquals("es", AppData.getLocale().language)
        assertEquals("es", CustomApplication.getUILanguage())
    }

    @Test
    fun unreadablePersistedLocaleIsReplacedByANewSelection() {
        // When the stored locale cannot be read and there is no UI language, initialize chooses
        // again, and here it picks "en".
        PreferenceUtil.getInstance().setStringPref(APProperties.APP_LOCALE, "not a locale")
        CustomApplication.uiLanguage = null
        LocaleUtil.initialize()
        assertEquals("en", CustomApplication.getUILanguage())
    }
}
