package sourcecache

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource

/**
 * The downloaded (offline) source of an entry, by its id or its URI. Downloads are kept by the
 * downloader, DownloaderManager.createMediaSource(id / uri), which is not in the build yet: until
 * it is, nothing is downloaded and every entry plays from the network.
 */
object MediaSourceResolver {
    /**
     * Both lookups return null for every id and every URI, so callers always take the network
     * path.
     */
    fun fromId(id: String): MediaSource? = null

    fun fromUri(uri: Uri): MediaSource? = null
}
