/*
 * Checks that a DownloaderTracker restores downloads from earlier runs: a legacy action file
 * upgraded into the index, and rows already stored there. Any stored download whose licence expiry
 * has passed is sent off for removal. The index, cache and download manager share one database, so
 * the tracker finds the rows written before it exists.
 */
package com.calletro.downloader

import android.net.Uri
import app.playback.DownloadMetadataParser
import com.calletro.downloader.util.legacy.ActionFileUpgradeUtil
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.DataOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloaderTrackerTest {

    private val application = RuntimeEnvironment.getApplication()
    private val database = StandaloneDatabaseProvider(application)
    private val index = DefaultDownloadIndex(database)

    private fun metadata(id: String, licenseExpiry: Long? = null) = DownloadMetadataParser.serialize(
        mapOf("id" to id, "title" to id) + (licenseExpiry?.let { mapOf(DownloadMetadataParser.DRM_EXPIRATION_TIME to "$it") } ?: mapOf())
    )

    @Test
    fun downloadsOfEarlierRunsComeBackLessThoseWithAnExpiredLicence() {
        // An action file of an earlier version (0): one progressive download, without stream keys or id.
        val actions = File(application.filesDir, "tracked_actions")
        // Fields go in the order the legacy reader takes them: the file version, the action count,
        // then the action's type, its own version, its URI, a flag, the metadata length and bytes,
        // and a last flag.
        DataOutputStream(actions.outputStream()).use {
            val data = metadata("legacy")
            it.writeInt(0); it.writeInt(1)
            it.writeUTF("progressive"); it.writeInt(0); it.writeUTF("http://localhost/legacy.mp4"); it.writeBoolean(false)
            it.writeInt(data.size); it.write(data); it.writeBoolean(false)
        }
        // Moves the action into the index and deletes the file, which the assertFalse below
        // checks.
        ActionFileUpgradeUtil.upgradeAndDelete(actions, null, index, true, true)
        // Expiry is in seconds since the epoch, so "expired" ended a minute ago and "licensed"
        // runs for another hour.
        val now = System.currentTimeMillis() / 1000
        for ((id, expiry) in listOf("expired" to now - 60, "licensed" to now + 3600)) {
            val request = DownloadRequest.Builder(id, Uri.parse("http://localhost/$id.mp4")).setData(metadata(id, expiry)).build()
            index.putDownload(Download(request, Download.STATE_COMPLETED, 0, 0, 1, 0, 0))
        }

        val cache = SimpleCache(File(application.cacheDir, "downloads"), NoOpCacheEvictor(), database)
        // With Runnable::run as the executor, the manager's tasks run on the calling thread.
        val manager = DownloadManager(application, database, cache, DefaultHttpDataSource.Factory(), Runnable::run)
        val tracker = DownloaderTracker(application, DefaultHttpDataSource.Factory(), manager)

        assertFalse(actions.exists())
        // The expired download is missing. Both others report 3, which is
        // Download.STATE_COMPLETED.
        assertEquals(mapOf("legacy" to 3, "licensed" to 3), tracker.getAllStates().mapValues { it.value.state })
        // The removal reaches Android as a started DownloadService intent, which Robolectric
        // records.
        val removal = shadowOf(application).nextStartedService
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, removal.action)
        assertEquals("expired", removal.getStringExtra(DownloadService.KEY_CONTENT_ID))
        assertEquals(Uri.parse("http://localhost/legacy.mp4"), tracker.getDownloadRequest("legacy")!!.uri)
    }
}
