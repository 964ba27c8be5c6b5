/*
 * Converts download metadata between UTF-8 JSON bytes and a string-keyed map with Gson, and reads
 * single fields from it. parseMetadata is the lenient entry point: for malformed JSON or a map
 * without an id it writes a log entry and returns null, so later getId calls on its result find
 * the key. isExpired reads a DRM expiry stored in seconds and treats an unreadable value as
 * expired.
 */
package app.playback

import com.calletro.util.APLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.util.Util

object DownloadMetadataParser {
    private val gson = Gson()
    const val DRM_EXPIRATION_TIME = "license_expiration_time"
    const val DRM_PLAYBACK_DURATION_REMAINING = "license_playback_duration_remaining"

    /**
     * The cast is unchecked, so a missing or non-string id throws here; parseMetadata is what
     * screens out maps with no id.
     */
    fun getId(metadata: HashMap<String, Any?>): String {
        return metadata["id"] as String
    }

    fun getIdFromBytes(bytes: ByteArray): String {
        return getId(deserialize(bytes))
    }

    @Suppress("UNCHECKED_CAST")
    fun parseMetadata(bytes: ByteArray, download: Download): HashMap<String, Any?>? {
        try {
            val meta = deserialize(bytes)
            if (!meta.containsKey("id")) {
                APLogger.error("DownloaderTracker", "Metadata for " + download.request.id +
                        " is missing id and will be dropped")
                return null
            }
            return meta
        } catch (e: JsonSyntaxException) {
            APLogger.error("DownloaderTracker", "Failed to parse metadata for " + download.request.id, e)
            return null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getTitleFromBytes(bytes: ByteArray): String? {
        val meta = deserialize(bytes)
        if (meta["title"] != null) {
            return meta["title"].toString()
        }
        return null
    }

    fun isExpired(meta: HashMap<String, Any?>): Boolean {
        try {
            // Only a string value is compared; a missing key or any other type leaves the download
            // unexpired. The value is in seconds, so "1000" becomes 1,000,000 ms before the
            // comparison.
            val expTime = meta[DRM_EXPIRATION_TIME] as? String ?: return false
            return System.currentTimeMillis() > expTime.toLong() * 1000
        } catch (e: Exception) {
            APLogger.error("DownloaderTracker", "Failed to parse expiration date, mark download as expired", e)
            return true
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun deserialize(bytes: ByteArray): HashMap<String, Any?> {
        val str = Util.fromUtf8Bytes(bytes)
        return gson.fromJson(str, HashMap::class.java) as HashMap<String, Any?>
    }

    fun serialize(map: Map<String, Any?>): ByteArray {
        return Util.getUtf8Bytes(gson.toJson(map))
    }
}
