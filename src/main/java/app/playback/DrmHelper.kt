/*
 * Builds ExoPlayer DRM setup from a map keyed by scheme name, where each entry is itself a map
 * holding license_url and an optional extensions map. buildWidevineConfiguration yields a
 * MediaItem DRM configuration for Widevine only. createDrmSessionManager picks a scheme and hands
 * its entry to buildSessionManager, which wires an HTTP license callback into a single-session
 * DefaultDrmSessionManager. Both paths share buildLicenseRequestHeaders, so the same custom data
 * reaches the license server as configuration headers or as key request properties.
 */
package app.playback

import com.calletro.util.APLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.DataSource
import java.util.UUID

object DrmHelper {

    fun buildWidevineConfiguration(drm: Map<String, Any?>): MediaItem.DrmConfiguration {
        @Suppress("UNCHECKED_CAST")
        val widevine = getDrmEntry(drm, "widevine")!!
        // A missing license_url leaves the license URI unset (null), not the text "null".
        val licenseUrl = widevine["license_url"]?.toString()

        val drmBuilder = MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
            .setMultiSession(false)
            .setLicenseUri(licenseUrl)

        val headers = buildLicenseRequestHeaders(widevine)
        if (headers != null)
            drmBuilder.setLicenseRequestHeaders(headers)

        return drmBuilder.build()
    }

    @Throws(UnsupportedDrmException::class)
    fun createDrmSessionManager(drm: Map<String, Any?>, dataSourceFactory: DataSource.Factory): DefaultDrmSessionManager? {
        // Widevine wins when both schemes are present; an entry that exists but is not a map
        // reaches buildSessionManager as null and is rejected there.
        if (drm.containsKey("widevine")) {
            return buildSessionManager(C.WIDEVINE_UUID, getDrmEntry(drm, "widevine")!!, dataSourceFactory)
        } else if (drm.containsKey("playready")) {
            return buildSessionManager(C.PLAYREADY_UUID, getDrmEntry(drm, "playready")!!, dataSourceFactory)
        }

        APLogger.error("DRM", "No known DRM schemes in " + drm.keys.joinToString(", "))
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> getDrmEntry(drm: Map<String, V>, drmType: String): Map<String, Any?>? {
        return drm[drmType] as? Map<String, Any?>
    }

    @Throws(UnsupportedDrmException::class)
    fun buildSessionManager(
        drmType: UUID,
        drm: Map<String, Any?>?,
        dataSourceFactory: DataSource.Factory
    ): DefaultDrmSessionManager? {
        if (drm == null || drm["license_url"] == null) {
            APLogger.error("DRM", "Missing ksm_server_url key")
            return null
        }
        val licenseUrl = drm["license_url"].toString()

        val drmCallback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)

        val requestHeaders = buildLicenseRequestHeaders(drm)
        if (requestHeaders != null) {
            // Each header is set on the callback individually, so it goes with every key request
            // sent to licenseUrl.
            for ((key, value) in requestHeaders) {
                drmCallback.setKeyRequestProperty(key, value)
            }
        }

        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the device does not
        // support the scheme, which is why this method declares it.
        val mediaDrm = ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(drmType))
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmType, mediaDrm)
            .setMultiSession(false)
            .build(drmCallback)
    }

    fun buildLicenseRequestHeaders(drm: Map<String, Any?>): Map<String, String>? {
        @Suppress("UNCHECKED_CAST")
        val extensions = drm["extensions"] as? Map<String?, String?>
        if (extensions == null)
            return null

        val integrationType = extensions["integration"]
        val customData = extensions["custom_data"]

        // For example, extensions {custom_data: "abc"} produce {customdata: "abc"}; the
        // integration value only decides whether a log entry is written, and without custom_data
        // no headers are returned.
        if (customData != null) {
            if (integrationType == null || integrationType.isEmpty())
                APLogger.error("DRM", "DRM integration type is missing, but custom_data is present, assuming KeyOS")

            return mapOf("customdata" to customData)
        }

        return null
    }
}
