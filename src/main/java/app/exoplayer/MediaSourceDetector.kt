package app.exoplayer

import android.net.Uri
import java.io.File
import kotlin.text.endsWith
import com.google.android.exoplayer2.util.MimeTypes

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
     * Matches the extension of the path (without the query) case-insensitively, or an exact MIME type from the set.
     */
    fun isDashUri(uri: String, mimeType: String?): Boolean {
        return uri.substringBefore('?').endsWith(".mpd", true) || (mimeType != null && DASH_MIME_TYPES.contains(mimeType))
    }

    fun isHlsUri(uri: String, mimeType: String?): Boolean {
        return uri.substringBefore('?').endsWith(".m3u8", true) || (mimeType != null && HLS_MIME_TYPES.contains(mimeType))
    }

    /**
     * A known MIME type, an audio one, or a local file counts as progressive.
     */
    fun isProgressiveMedia(source: Uri, mimeType: String?): Boolean {
        return (mimeType != null && (PROGRESSIVE_MIME_TYPES.contains(mimeType) || MimeTypes.isAudio(mimeType))) ||
                isLocalFile(source)
    }

    fun isLocalFile(uri: Uri): Boolean {
        val fileName = uri.lastPathSegment
        // Only the last path segment is used, so the check depends on that name alone, not the
        // full URI path.
        return null != fileName && File(fileName).extension.isNotEmpty()
    }
}
