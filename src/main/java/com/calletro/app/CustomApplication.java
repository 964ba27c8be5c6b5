package com.calletro.app;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's Application. Holds locale selection and the current UI language in static state shared
 * by the whole process.
 */
public class CustomApplication extends Application {
    private static final String TAG = "CustomApplication";


    /**
     * Null until a localization has been set; getUILanguage falls back when it is empty.
     */
    public static String uiLanguage;

    public static Configuration getConfiguration() {
        return AppContext.get().getResources().getConfiguration();
    }


    /**
     * Picks a localization for the system locale. Tries an exact language and country match first,
     * then a language-only match, then the first candidate. For "en" with country "US" and
     * candidates ["en", "en_US"], "en_US" wins because "_" is normalised to "-". Returns false
     * only when no candidate starts with the language code.
     */
    public static boolean selectLocalization(Locale systemLocale, List<String > availableLocalizations){
        String systemLang = systemLocale.getLanguage().toLowerCase(Locale.ENGLISH);
        String systemCountry = systemLocale.getCountry().toLowerCase(Locale.ENGLISH);

        List<String> partialMatchLocalizations = new ArrayList<>();

        for (String lang: availableLocalizations){
            // This is a prefix check, so system language "e" would also match "es"; the later
            // passes narrow the result.
            if (lang.toLowerCase(Locale.ENGLISH).startsWith(systemLang)){
                partialMatchLocalizations.add(lang);
            }
        }

        if (partialMatchLocalizations.isEmpty()) {
            return false;
        }

        String systemLangFull = systemLang;
        // A locale with no country compares on the language code alone, for example "fr" rather
        // than "fr-".
        if (!systemCountry.isEmpty()){
            systemLangFull += "-" + systemCountry;
        }

        // Try to find a matching language code & country code localization
        for (String lang : partialMatchLocalizations) {
            if (lang.toLowerCase(Locale.ENGLISH).replace("_", "-").equals(systemLangFull)) {
                setLocalization(systemLocale, lang);
                return true;
            }
        }

        // Try to find a matching language code localization
        for (String lang : partialMatchLocalizations) {
            if (lang.toLowerCase(Locale.ENGLISH).equals(systemLang)) {
                setLocalization(systemLocale, lang);
                return true;
            }
        }

        // Return first partial match
        setLocalization(systemLocale, partialMatchLocalizations.get(0));
        return true;
    }

    /**
     * Return current locale set to the application.
     */
    @NonNull
    public static Locale getApplicationLocale() {
        Locale applicationLocale = getConfiguration().locale;
        // Fall back to the device locale if the configuration has none
        if (applicationLocale != null) {
            return applicationLocale;
        }
        return getDefaultDeviceLocale();
    }

    /**
     * Return current language set to the application.
     */
    @NonNull
    public static String getApplicationLocaleString() {
        // Some Java versions report Hebrew as the legacy code "iw".
        String languageCode = getApplicationLocale().getLanguage();
        // iw language code has changed its value
        // convert to the new value
        if ("iw".equals(languageCode)) {
            languageCode = "he";
        }
        return languageCode;
    }
    /**
     * Get default device locale.
     */
    @NonNull
    public static Locale getDefaultDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }


    /**
     * Return current UI language, which is expected to be one of the localizations configured in
     * the application and set using initLocale method.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static String getUILanguage() {
        // An empty string counts as unset, the same as null.
        if (TextUtils.isEmpty(uiLanguage)) {
            // Fall back to current application locale
            APLogger.error(TAG, "UI language was not set");
            return getApplicationLocaleString();
        }
        return uiLanguage;
    }

    /**
     * Sets the UI language in priority order. First the best match from the available
     * localizations, then the LOCALE property, then the raw system locale. Only the property
     * branch also changes the resource configuration.
     */
    public static void initLocale() {
        // Read device locale
        Locale systemLocale = getDefaultDeviceLocale();

        // Try to set locale from the list of available locales
        List<String> availableLocalizations = AppData.getAvailableLocalizations();
        // An empty list skips matching and goes to the property fallback.
        if (!availableLocalizations.isEmpty()) {
            if (selectLocalization(systemLocale, availableLocalizations)) {
                return;
            }
        } else {
            APLogger.warn(TAG, "Failed to obtain localizations list");
        }

        // Try to set locale from the app main localization property
        String mainLocalization = AppData.getProperty(APProperties.LOCALE);
        if (!StringUtil.isEmpty(mainLocalization)) {
            // The whole property value is used as the language, so a value like "en_US" is not
            // split into language and country.
            Locale locale = new Locale(mainLocalization);
            setApplicationLocale(locale);
            setLocalization(locale, mainLocalization);

            APLogger.info(TAG, "Application locale was set to " + locale);
            return;
        }

        // Set the system locale
        APLogger.warn(TAG, "Failed to set default locale, falling back to system");
        // systemLocale.toString() yields a value such as "en_US", which may not be in the
        // available list; setUILanguage then only logs an error.
        setLocalization(systemLocale, systemLocale.toString());
    }


    /**
     * Changes the shared Configuration object in place and then pushes it back to the resources.
     */
    public static void setApplicationLocale(Locale locale) {
        Configuration config = getConfiguration();
        config.locale = locale;
        // A null DisplayMetrics argument keeps the current metrics.
        AppContext.get().getResources().updateConfiguration(config, null);
    }
    public static void setLocalization(Locale locale, @NonNull String uiLanguage){
        AppData.setLocale(locale);
        setUILanguage(uiLanguage);
    }

    /**
     * Set UI language after checking that it is in a list of available localizations.
     */
    public static void setUILanguage(@NonNull String uiLanguage) {
        // The value is stored before validation, so an unsupported language still stays set after
        // the error is logged.
        CustomApplication.uiLanguage = uiLanguage;
        List<String> availableLocalizations = AppData.getAvailableLocalizations();
        if (!availableLocalizations.contains(CustomApplication.uiLanguage)) {
            APLogger.error(TAG, "UI language " + uiLanguage +
                    " is not in supported list " + availableLocalizations);
            return;
        }
        APLogger.info(TAG, "UI language was set to " + CustomApplication.uiLanguage);
    }

}
