/*
 * Reads loosely typed media entry maps and turns their fields into player inputs: a
 * MediaMetadataCompat, a cover image URL, a duration in milliseconds, cookies, DRM and text-track
 * data, and VMAP ad-break XML. Player fields are nested under an "extensions" HashMap, which
 * getExtensions fetches for the duration, ads, DRM and track readers. toMediaMetadata combines
 * title, summary, extractCoverImage and getDuration. Values of the wrong type become null rather
 * than raising errors, except where noted.
 */
package com.calletro.quickbrickplayerplugin.helper

import android.support.v4.media.MediaMetadataCompat
import com.calletro.util.APLogger
import java.util.HashMap
import java.util.Locale

internal object EntryHelpers {

    /**
     * Hours are not wrapped. For example, 3725 gives 01:02:05.000 and 90000 gives 25:00:00.000.
     */
    fun formatTimestamp(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return "${"%02d".format(Locale.ENGLISH, hours)}:${"%02d".format(Locale.ENGLISH, minutes)}:${"%02d".format(Locale.ENGLISH, secs)}.000"
    }

    fun getDuration(entry: Map<String, Any>?): Long? {
        val extensions = entry?.let { getExtensions(it) }
        // Only a Double is accepted, so an integer-typed value yields null. The fraction is
        // dropped before scaling, so 12.7 becomes 12000 ms.
        val duration = extensions?.get("duration") as? Double
        return if (duration != null && duration > 0)
            duration.toLong() * 1000L
        else
            null
    }

    /**
     * Returns null when there are no cookies. It also returns null after logging an error when the
     * value is present but not a Map.
     */
    fun getCookies(entry: Map<String, Any>): Map<*, *>? {
        val cookies: Any? = entry["cookies"]
        return if (cookies != null) {
            if (cookies !is Map<*, *>) {
                APLogger.error(
                    "PlayerExo",
                    "cookies are present in media entry, but have type ${cookies.javaClass.canonicalName}, expected: Map"
                )
                null
            } else {
                cookies
            }
        } else
            null
    }

    /**
     * Requires content to be a HashMap whose "type" contains "audio" anywhere, such as
     * "audio/mpeg".
     */
    fun isAudio(entry: Map<String, Any>): Boolean {
        val content = entry["content"]
        return content != null
                && content is HashMap<*, *>
                && (content["type"] as String?)?.contains("audio") == true
    }

    @JvmStatic
    fun extractCoverImage(entry: Map<String, Any>): String? {
        val mediaGroup = entry["media_group"] as? List<*>
        // Returns null for a missing, non-list or empty media_group.
        if (mediaGroup.isNullOrEmpty()) return null

        try {
            // Image items of all image groups, keyed by their "key"
            val images = mediaGroup
                .asSequence()
                .mapNotNull { it as? HashMap<String, Any?> }
                .filter {
                    "image" == it["type"]
                }
                .mapNotNull {
                    // The unchecked casts are only checked as items are read, so a malformed item
                    // throws inside the sequence and lands in the catch below.
                    it["media_item"] as? List<HashMap<String, Any?>>
                }
                .flatten()
                .map {
                    // If a key appears more than once, toMap keeps the last one. A src that is not
                    // a String maps to null.
                    it["key"] to (it["src"] as? String)
                }
                .toMap()
            // Prefers "image_base". Otherwise it takes the last key in insertion order, so keys
            // [thumb, large] give large's src.
            return images["image_base"] ?: images.values.lastOrNull()

        } catch (e: Exception) {
            APLogger.error("MediaInfoExtract", "Failed to extract media image from provided entry", e)
            return null
        }
    }


    @Suppress("KotlinConstantConditions")
    internal fun Map<String, Any>?.toMediaMetadata(): MediaMetadataCompat {
        val mediaMetadata = MediaMetadataCompat.Builder()
        if (this != null) {
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, this["title"] as String? ?: "")
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, this["summary"] as String? ?: "")
            extractCoverImage(this)?.let {
                mediaMetadata.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, it)
            }
            getDuration(this)?.let { duration ->
                mediaMetadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            }
        }
        return mediaMetadata.build()
    }

    private fun getExtensions(source: Map<String, Any>): HashMap<String, Any>? {
        // Any Map type other than HashMap yields null here.
        return source["extensions"] as? HashMap<String, Any>?
    }

    fun getVideoAds(source: Map<String, Any>): String? {
        // Whatever type video_ads holds is turned into a string with toString.
        val adsObject = getExtensions(source)?.get("video_ads") ?: return null
        return adsObject.toString()
    }

    fun getDrm(source: Map<String, Any>): HashMap<String, Any>? {
        return getExtensions(source)?.get("drm") as? HashMap<String, Any>?
    }

    fun getTextTracks(source: Map<String, Any>): List<Any>? {
        // Reads extensions.text_tracks.tracks and returns null at the first missing or mistyped
        // level.
        return ((getExtensions(source)?.get("text_tracks") as? Map<String, Any>?)?.get("tracks") as? List<Any>?)
    }

    // Builds a VMAP AdBreak element for a single ad tag
    private fun createAdBreak(tag: Map<String, Any>) =
        with(tag) {
            // The raw offset goes into the ids, such as break-30 or break-postroll, while
            // timeOffset uses the formatted form. The ad URL is trimmed and wrapped in CDATA.
            val offset = this["offset"]
            val offsetString = offset.toString()
            """
               <vmap:AdBreak timeOffset="${toTimeOffsetString(offset)}" breakType="linear" breakId="break-$offsetString">
                   <vmap:AdSource id="ad-$offsetString-ad-1" allowMultipleAds="true" followRedirects="true">
                       <vmap:AdTagURI templateType="vast3">
                           <![CDATA[ ${this["ad_url"].toString().trim()} ]]>
                       </vmap:AdTagURI>
                   </vmap:AdSource>
               </vmap:AdBreak>
               """.trimIndent()
        }

    // Seconds become "HH:MM:SS.000", "postroll" becomes "end"
    private fun toTimeOffsetString(offset: Any?): String {
        // For example, 30 gives 00:00:30.000 and "90.5" gives 00:01:30.000. An unparsable string
        // such as "start" is passed through unchanged, and null or other types give 00:00:00.000.
        return when (offset) {
            is Number -> formatTimestamp(offset.toInt())
            is String -> if (offset == "postroll") "end" else (offset.toFloatOrNull()?.toInt()
                ?.let(::formatTimestamp) ?: offset)

            null -> formatTimestamp(0)
            else -> formatTimestamp(0)
        }
    }
}
