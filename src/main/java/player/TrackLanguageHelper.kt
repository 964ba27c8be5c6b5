/*
 * Gathers the player's audio and subtitle language preferences and builds separate subtitle media
 * sources. Audio preferences start with the user's stored choice, then optionally add the app
 * locale and the system locales, deduplicated in that order. Stored choices are read from
 * LocalStorage under the user_preferences namespace, and the adaptive audio flag comes from the
 * plugin's remote configuration. Subtitle tracks arrive as string maps and must have a source URL
 * with a known file extension before they are wrapped in a SingleSampleMediaSource; otherwise the
 * result is null.
 */
package player

import android.content.res.Resources
import android.net.Uri

import com.calletro.quickbrickplayerplugin.QuickBrickPlayerPlugin
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.StringUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes

import java.util.Locale

import androidx.core.os.ConfigurationCompat

import com.google.android.exoplayer2.trackselection.MappingTrackSelector

object TrackLanguageHelper {
    const val userPreferencesNamespace = "user_preferences"
    const val preferredAudioLanguageStorageKey = "preferred_audio_language"
    const val preferredTextLanguageStorageKey = "preferred_text_language"
    const val preferredTextLanguageAuto = "auto"
    const val enableAdaptiveAudioTrackSelection = "enable_adaptive_audio_track_selection"

    @JvmStatic
    fun getPreferredAudioLanguages(addSystemLocales: Boolean): List<String> {
        // A LinkedHashSet keeps first-seen order while dropping duplicates, so the stored language
        // stays first; e.g. stored "de", preferred locale "en" and system locale en give [de, en].
        val languages = mutableSetOf<String>()
        val storedLanguage = getStoredAudioLanguage()
        if (!storedLanguage.isNullOrEmpty()) {
            languages.add(storedLanguage)
        }

        if (addSystemLocales) {
            languages.add(getPreferredLocale())
            val systemLocales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            // The compat list's get is typed nullable, hence the !!; toLanguageTag yields the
            // hyphenated form such as en-US.
            languages.addAll((0 until systemLocales.size()).map { systemLocales.get(it)!!.toLanguageTag() })
        }
        return languages.toList()
    }

    @JvmStatic
    fun getPreferredLocale(): String {
        val availableLocalizations: List<String> = AppData.getAvailableLocalizations()
        val localeAppLanguage: Locale = AppData.getLocale()

        // Falls back to the first available localization only when that list is non-empty and
        // lacks the app locale; e.g. available [fr, de] with app locale en-US returns fr, while
        // available [en] returns en_US, the Locale.toString form.
        return if (!availableLocalizations.isEmpty() && !containsLocale(
                localeAppLanguage, availableLocalizations
            )
        ) {
            availableLocalizations[0]
        } else {
            localeAppLanguage.toString()
        }
    }

    /**
     * Collects renderer indices, not track group indices, whose renderer type equals type, such as
     * a C.TRACK_TYPE_ constant; no renderers gives an empty list.
     */
    fun getTrackIndicesOfType(trackInfo: MappingTrackSelector.MappedTrackInfo, type: Int): List<Int> {
        val groupCount = trackInfo.rendererCount
        if (groupCount <= 0) {
            return emptyList()
        }
        val indices = ArrayList<Int>()
        for (i in 0 until groupCount) {
            if (trackInfo.getRendererType(i) == type) {
                indices.add(i)
            }
        }
        return indices
    }

    fun getStoredAudioLanguage(): String? =
        LocalStorage.get(preferredAudioLanguageStorageKey, userPreferencesNamespace)

    fun getStoredTextLanguage(): String? =
        LocalStorage.get(preferredTextLanguageStorageKey, userPreferencesNamespace)

    /**
     * False when the plugin has no configuration or no value under the flag key; otherwise the
     * string goes through StringUtil.booleanValue.
     */
    fun isAdaptiveAudioTrackSelectionEnabled(): Boolean {
        val playerRemoteConfig = QuickBrickPlayerPlugin.getConfiguration()
        val enabledStr = playerRemoteConfig?.get(enableAdaptiveAudioTrackSelection)
        if (enabledStr != null) {
            return StringUtil.booleanValue(enabledStr)
        }
        return false
    }

    fun containsLocale(currentLocale: Locale, locales: List<String>): Boolean {
        // Uses the hyphenated tag, so an entry written as en_US never matches locale en-US.
        val currentLocaleString = currentLocale.toLanguageTag()
        if (locales.isEmpty()) {
            return false
        }

        for (locale in locales) {
            // Matches either the full language tag or the bare language code
            if (locale == currentLocaleString || locale == currentLocale.language) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a subtitle source from a track map read through the keys source, language and label;
     * returns null when source is missing or empty, or when its extension is not recognized,
     * logging in both cases.
     */
    fun createSubtitleSource(
        track: Map<String, String>, factory: HttpDataSource.Factory
    ): MediaSource? {
        val uri = track["source"]
        if (uri.isNullOrEmpty()) {
            APLogger.error("PlayerExo", "Missing 'source' url in the subtitles track")
            return null
        }

        val mimeType = resolveSubtitleMimeType(uri) ?: return null
        val parsedUri = Uri.parse(uri)
        // A missing language becomes C.LANGUAGE_UNDETERMINED, and the label may stay null.
        val language = track["language"] ?: C.LANGUAGE_UNDETERMINED
        val label = track["label"]
        val config = MediaItem.Subtitle(
            parsedUri, mimeType, language, -1, C.ROLE_FLAG_SUBTITLE, label
        )

        val subtitleFactory = SingleSampleMediaSource.Factory(
            factory
        )
        // C.TIME_UNSET leaves the subtitle duration unknown to the source.
        return subtitleFactory.createMediaSource(config, C.TIME_UNSET)
    }

    /**
     * Checks the exact, case-sensitive ending, so "subs.vtt" gives TEXT_VTT while "subs.VTT" or a
     * URL ending in a query string falls through to the null branch with a warning.
     */
    fun resolveSubtitleMimeType(
        uri: String
    ): String? = when {
        uri.endsWith(".vtt") -> MimeTypes.TEXT_VTT
        uri.endsWith(".ttml") -> MimeTypes.APPLICATION_TTML
        uri.endsWith(".srt") -> MimeTypes.APPLICATION_SUBRIP
        uri.endsWith(".ass") || uri.endsWith(".ssa") -> MimeTypes.TEXT_SSA
        else -> {
            APLogger.warn("TracksHelpers", "Failed to resolve MIME type for text stream $uri")
            null
        }
    }
}
