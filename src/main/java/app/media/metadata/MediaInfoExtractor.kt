/*
 * Reads loosely typed player entry maps handed over from JavaScript and pulls out cover image,
 * title, summary, duration, cookies, text tracks, DRM settings and video ad settings, and turns ad
 * breaks into a VMAP XML string. Most readers look under the entry's "extensions" map and use safe
 * casts, so a missing or wrongly typed value gives null, false or an empty string.
 * buildMediaMetadata combines several of these readers into one MediaMetadataCompat.
 */
package app.media.metadata

import android.support.v4.media.MediaMetadataCompat
import com.calletro.util.APLogger
import java.util.Locale

/** A player entry, as JavaScript hands it over. */
typealias MediaMap = Map<String, Any?>

/** The entries of an entry's "media_group". */
typealias MediaPlaylist = List<MediaMap?>

object MediaInfoExtractor {

    @JvmStatic
    fun extractCoverImage(entry: MediaMap): String? = entry["media_group"]
            ?.takeIf { it is List<*> && it.isNotEmpty() }
            ?.let { it as? MediaPlaylist }
            ?.let {
                try {
                    // Keeps only the "image" entries of media_group and maps each media_item's key
                    // to its src, so a later item with the same key replaces an earlier one. The
                    // "image_base" src wins, else the first value; an empty map makes first()
                    // throw, which is logged and gives null.
                    it.asSequence()
                            .mapNotNull { it?.asHashMap() }
                            .filter { it.isImageEntry() }
                            .mapNotNull { it.getMediaItems() }
                            .flatten()
                            .map { it.toKeySrcPair() }
                            .toMap()
                            .let { it["image_base"] ?: it.values.first() }
                } catch (e: kotlin.Exception) {
                    APLogger.error("MediaInfoExtract", "Failed to extract media image from provided entry", e)
                    null
                }
            }

    // Each ad map becomes one AdBreak, joined by newlines inside the VMAP root; an empty list
    // gives a root element with no breaks.
    internal fun buildVmap(ads: List<MediaMap>): String =
            ads.joinToString(separator = "\n",
                    prefix = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">",
                    postfix = "</vmap:VMAP>",
                    transform = { it.toAdBreakXml() })

    internal fun buildMediaMetadata(entry: MediaMap?): MediaMetadataCompat =
            MediaMetadataCompat.Builder().apply {
                if (entry != null) {
                    // A missing or null title or summary is stored as an empty string rather than
                    // left out.
                    putString(MediaMetadataCompat.METADATA_KEY_TITLE, entry["title"] as String? ?: "")
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, entry["summary"] as String? ?: "")

                    // Local file URIs are not set as the display icon
                    extractCoverImage(entry)?.let {
                        if (!it.startsWith("file://")) {
                            putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, it)
                        }
                    }

                    // Duration is set only when the extensions hold a positive Double, otherwise
                    // the key is left out.
                    entry.getDurationMillis()?.let {
                        putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it)
                    }
                }
            }.build()

    // For example, 3725 seconds gives h=1, m=2, s=5, so "01:02:05.000"; hours above 99 print with
    // more digits.
    private fun formatTimecode(secs: Int): String {
        val s = secs % 60
        val m = secs % 3600 / 60
        val h = secs / 3600

        return "${"%02d".format(Locale.ENGLISH, h)}:${"%02d".format(Locale.ENGLISH, m)}:${"%02d".format(Locale.ENGLISH, s)}.000"
    }

    fun getCookies(entry: MediaMap): Map<String, String>? {
        return entry["cookies"].let {
            if (it != null) {
                if (it is Map<*, *>) {
                    // Only the outer Map type is checked here; keys and values are taken as
                    // strings as they are.
                    it as Map<String, String>
                } else {
                    APLogger.error("PlayerExo", "cookies are present in media entry, but have type ${it::class.java.canonicalName}, expected: Map")
                    null
                }
            } else null
        }
    }

    private fun MediaMap.getExtensions(): HashMap<String, Any?>? {
        return this["extensions"] as? HashMap<String, Any?>
    }

    // A duration of 12.5 seconds gives 12500; zero, negative or non-Double values give null.
    fun MediaMap?.getDurationMillis(): Long? {
        return this?.getExtensions()
                ?.get("duration")
                ?.let { it as? Double }
                ?.takeIf { it > 0 }
                ?.let { (it * 1000).toLong() }
    }

    // True only when content.type starts with "audio", such as "audio/mpeg"; a missing content map
    // or type gives false.
    fun isAudioContent(entry: MediaMap): Boolean =
            (entry["content"] as? HashMap<*, *>)?.let {
                (it["type"] as String?)?.startsWith("audio")
            } ?: false

    internal fun getTextTracks(source: MediaMap) = source.getExtensions()
            ?.get("text_tracks")?.let { it as? Map<*, *> }
            ?.get("tracks") as? List<Map<String, String>>

    internal fun getDrmConfig(source: MediaMap): HashMap<String, Any>? = source.getExtensions()?.get("drm") as? HashMap<String, Any>

    fun getVideoAds(source: MediaMap) =
            source.getExtensions()?.get("video_ads") as? List<MediaMap>

    private fun HashMap<String, Any?>.isImageEntry() = this["type"] == "image"

    private fun HashMap<String, Any?>.getMediaItems() = this["media_item"] as? List<HashMap<String, Any?>>

    // The src half of the pair is null when src is not a String.
    private fun HashMap<String, Any?>.toKeySrcPair() = this["key"] to this["src"] as? String

    // Gives an empty string unless video_ads is itself a String, while getVideoAdsString below
    // stringifies any value and gives null only when it is absent.
    internal fun getVideoAdsText(source: MediaMap) =
            source.getExtensions()?.get("video_ads") as? String ?: ""

    private inline fun MediaMap.asHashMap() = this as? HashMap<String, Any?>

    // Converts an ad break offset (seconds, "postroll" or other text) into a VMAP time offset
    private val Any?.asAdOffset: String
        get() = when (this) {
            is Number -> formatTimecode(this.toInt())
            is String -> if (this == "postroll") "end"
                         else this.toFloatOrNull()?.let { formatTimecode(it.toInt()) } ?: this
            else -> formatTimecode(0)
        }

    fun getVideoAdsString(source: MediaMap) = source
            .getExtensions()?.get("video_ads")?.let { it.toString() }

    // An offset of 30 gives timeOffset "00:00:30.000" and breakId "break-30"; "postroll" gives
    // "end". The raw offset is used in the ids, and the ad URL is trimmed inside the CDATA.
    private fun MediaMap.toAdBreakXml() = """
               <vmap:AdBreak timeOffset="${this["offset"].asAdOffset}" breakType="linear" breakId="break-${this["offset"]}">
                   <vmap:AdSource id="ad-${this["offset"]}-ad-1" allowMultipleAds="true" followRedirects="true">
                       <vmap:AdTagURI templateType="vast3">
                           <![CDATA[ ${this["ad_url"].toString().trim()} ]]>
                       </vmap:AdTagURI>
                   </vmap:AdSource>
               </vmap:AdBreak>
               """.trimIndent()
}
