/*
 * Caches fetched text by key in LocalStorage under a namespace, storing each value as JSON with
 * its etag, write time and optional source url. An in-memory index maps each key to the etag
 * cached since creation or the last initialize. fetch serves a stored entry without a request only
 * when the index agrees with it; otherwise it revalidates with If-None-Match and rewrites the
 * entry on a fresh response. Entries with a different url or unparsable JSON are removed.
 */
package com.calletro.loader

import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.server.ConnectionManager
import com.calletro.util.server.getEtag
import com.calletro.util.server.isNonModified
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class LoaderCache(private val namespace: String) {
    companion object {
        private const val TAG = "LoaderCache"
        private const val defaultNamespace = "loader_cache"
        /**
         * Shared instance for the loader_cache namespace, exposed through default.
         */
        private val defaultCache = LoaderCache(defaultNamespace)
        private val gson = Gson()

        val default: LoaderCache
            get() = defaultCache
    }

    /**
     * Starts empty on every new instance, so entries persisted earlier must be revalidated once
     * before they can be served without a request.
     */
    private val cacheIndex = mutableMapOf<String, String>()

    /**
     * Stored entries stay in LocalStorage; only the index is emptied, so the next fetch of every
     * key goes back to the server.
     */
    fun initialize() {
        synchronized(cacheIndex) {
            cacheIndex.clear()
        }
    }

    // If url is specified it will be stored along with value.
    // If url was changed cache will be reset
    fun cache(key: String, value: String, etag: String, url: String? = null) {
        val json = JSONObject()
                .put("value", value)
                .put("etag", etag)
                .put("date", System.currentTimeMillis())

        if (url != null) {
            json.put("url", url)
        }

        // The storage write and index update share the lock used by remove and initialize, so they
        // are not interleaved with those calls.
        synchronized(cacheIndex) {
            LocalStorage.set(key, json.toString(), namespace)
            cacheIndex[key] = etag
        }

        APLogger.debug(TAG, "Cached $key with etag $etag")
    }

    fun remove(key: String) {
        synchronized(cacheIndex) {
            LocalStorage.remove(key, namespace)
            cacheIndex.remove(key)
        }
        APLogger.debug(TAG, "Value $key was removed from cache")
    }

    fun fetch(url: String, key: String? = null): FetchResult {
        // Without a key nothing is read or cached; a null body becomes an empty string and
        // takenFromCache is false.
        if (key == null) {
            ConnectionManager.doGetFullResponse(url, null).run {
                return FetchResult(body ?: "", getEtag(), false)
            }
        }
        val cachedEntry = getCachedUrl(key, url)
        if (cachedEntry != null) {
            val indexedEtag = synchronized(cacheIndex) { cacheIndex[key] }
            // After a restart the index is empty, so null never equals the stored etag and the
            // request below is made.
            if (indexedEtag == cachedEntry.etag) {
                APLogger.debug(TAG, "Value of $key etag ${cachedEntry.etag} was taken from cache")
                return FetchResult(cachedEntry.value, cachedEntry.etag, true)
            }

            val headers = mapOf("If-None-Match" to cachedEntry.etag)

            ConnectionManager.doGetFullResponse(url, headers).run {
                // The stored entry is kept but the index is not updated, so the next fetch
                // revalidates again.
                if (isNonModified()) {
                    return FetchResult(cachedEntry.value, cachedEntry.etag, true)
                }

                // A new body with a non-empty etag replaces the entry; otherwise the old entry
                // stays stored.
                cacheIfNotEmpty(key, body, getEtag(), url)
                return FetchResult(body ?: "", getEtag(), false)
            }

        } else {
            // Get new one and cache it
            ConnectionManager.doGetFullResponse(url, null).run {
                cacheIfNotEmpty(key, body, getEtag(), url)
                return FetchResult(body ?: "", getEtag(), false)
            }
        }

    }

    /**
     * An entry stored without a url has a null url, which never equals the requested url, so it is
     * removed.
     */
    private fun getCachedUrl(key: String, url: String): CachedEntry? {
        val cachedEntry = getCached(key) ?: return null
        if (cachedEntry.url != url) {
            APLogger.debug(TAG, "Source url for $key has changed, removing cached value")
            remove(key)
            return null
        }
        return cachedEntry
    }

    /**
     * Nothing is stored without both a body and an etag to revalidate it later.
     */
    private fun cacheIfNotEmpty(key: String, value: String?, etag: String?, url: String?) {
        if (value.isNullOrEmpty()) {
            APLogger.warn(TAG, "Trying to cache data with missing body key $key url $url")
            return
        }

        if (etag.isNullOrEmpty()) {
            APLogger.warn(TAG, "Trying to cache data with missing etag key $key url $url")
            return
        }

        cache(key, value, etag, url)
    }

    /**
     * Reads the entry without taking the index lock; a corrupt entry is deleted and reported as
     * absent.
     */
    fun getCached(key: String): CachedEntry? {
        val entryJson = LocalStorage.get(key, namespace) ?: return null
        return try {
            gson.fromJson(entryJson, CachedEntry::class.java)
        } catch (ioe: JsonSyntaxException) {
            APLogger.error(TAG, "Failed to restore cached $key", ioe)
            remove(key)
            null
        }
    }

    /**
     * etag may be null when the response had none; takenFromCache is true only when value came
     * from the stored entry.
     */
    data class FetchResult(
            @SerializedName("value")
            val value: String,
            @SerializedName("etag")
            val etag: String?,
            @SerializedName("takenFromCache")
            val takenFromCache: Boolean
    )

    data class CachedEntry(
            @SerializedName("value")
            val value: String,
            @SerializedName("etag")
            val etag: String,
            @SerializedName("date")
            val date: Long,
            @SerializedName("url")
            val url: String?
    )
}
