package app.exoplayer

import I6.h_2
import android.net.Uri
import java.io.File
import kotlin.text.endsWith
import u4.z_2

object MediaSourceDetector {

    val DASH_MIME_TYPES: Set<String> = setOf("application/dash+xml")

    val HLS_MIME_TYPES: Set<String> = setOf(
        "video/hls",
        "video/x-mpegURL",
        "audio/x-mpegURL",
        "application/x-mpegURL"
    )

    val PROGRESSIVE_MIME_TYPES: Set<String> = setOf(
        "video/mp4",
        "audio/mp4",
        "audio/ac4"
    )

    /**
     * Matches the extension case-insensitively, or an exact MIME type from the set.
     */
    fun isDashUri(uri: String, mimeType: String?): Boolean {
        return uri.endsWith(".mpd", true) || (mimeType != null && DASH_MIME_TYPES.contains(mimeType))
    }

    fun isHlsUri(uri: String, mimeType: String?): Boolean {
        return uri.endsWith(".m3u8", true) || (mimeType != null && HLS_MIME_TYPES.contains(mimeType))
    }

    /**
     * A known MIME type, one accepted by z_2.q, or a local file counts as progressive.
     */
    fun isProgressiveMedia(source: Uri, mimeType: String?): Boolean {
        return (mimeType != null && (PROGRESSIVE_MIME_TYPES.contains(mimeType) || z_2.q(mimeType))) ||
                isLocalFile(source)
    }

    fun isLocalFile(uri: Uri): Boolean {
        val fileName = uri.lastPathSegment
        // Only the last path segment is used, so the check depends on that name alone, not the
        // full URI path.
        return null != fileName && h_2.m(File(fileName)).isNotEmpty()
    }
}
