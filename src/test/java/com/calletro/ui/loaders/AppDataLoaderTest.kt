/*
 * Checks that AppDataLoader loads the remote configuration, localizations and plugins from the
 * stub server, sets the default layout id in local and session storage, and caches the layout,
 * cell styles, endpoints and presets mapping. Checks that LoaderCache revalidates a stored file by
 * its etag, replaces it when the same key is fetched from another URL, and drops an entry it
 * cannot parse.
 */
package com.calletro.ui.loaders

import com.calletro.dataserver.DataServerRule
import com.calletro.loader.LoaderCache
import com.calletro.plugin_manager.PluginManager
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.AppData
import com.calletro.zapp.model.APAppMetaData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDataLoaderTest {
    /**
     * Serves the stub data that the loader and the cache fetch in these tests.
     */
    @get:Rule
    val dataServer = DataServerRule()

    @Test
    fun initializeLoadsTheAppDataAndCachesTheDefaultLayout() {
        // blockingAwait blocks until loading has finished, so every assertion below sees the
        // finished state.
        AppDataLoader.initialize(RuntimeEnvironment.getApplication()).blockingAwait()

        assertEquals("home", JSONObject(AppData.getRemoteConfigurationJson()).getJSONObject("general_settings").getString("layout_id"))
        assertEquals(listOf("en", "es"), AppData.getAvailableLocalizations())
        assertNotNull(PluginManager.getInstance().getPlugin("default_theme"))
        assertEquals("home", LocalStorage.get("default_layout_id"))
        assertEquals("home", SessionStorage.get("rivers_configuration_id"))
        val cache = LoaderCache.default
        // The cached layout is the one named by layout_id in the configuration, here home.
        assertEquals("home", JSONObject(cache.getCached(AppDataLoader.CACHE_KEY_LAYOUT)!!.value).getString("id"))
        assertTrue(JSONObject(cache.getCached(AppDataLoader.CACHE_KEY_CELL_STYLES)!!.value).has("grid"))
        assertTrue(JSONObject(cache.getCached(AppDataLoader.CACHE_KEY_ENDPOINTS)!!.value).has("endpoints"))
        // The default layout has no super component: its presets mapping is the placeholder.
        assertEquals(AppDataLoader.DUMMY_ETAG, cache.getCached(AppDataLoader.CACHE_KEY_PRESETS_MAPPING)!!.etag)
    }

    @Test
    fun aCachedFileIsRevalidatedByItsEtagAndDroppedWhenItsUrlChanges() {
        val cache = LoaderCache.default
        val url = AppDataLoader.getLayoutJsonUrl("home")
        // The first fetch cannot come from the cache, and the server's answer must carry an etag
        // for the revalidation below.
        val first = cache.fetch(url, AppDataLoader.CACHE_KEY_LAYOUT)
        assertTrue(!first.takenFromCache && first.etag != null)

        cache.initialize()
        // A new run asks the server with the stored etag; 304 gives the stored copy.
        val second = cache.fetch(url, AppDataLoader.CACHE_KEY_LAYOUT)
        assertTrue(second.takenFromCache)
        assertEquals(first.value, second.value)

        // Same cache key, but a different URL: the stored home layout is not used, and the search
        // layout replaces it under that key.
        val other = cache.fetch(AppDataLoader.getLayoutJsonUrl("search"), AppDataLoader.CACHE_KEY_LAYOUT)
        assertTrue(!other.takenFromCache)
        assertEquals("search", JSONObject(cache.getCached(AppDataLoader.CACHE_KEY_LAYOUT)!!.value).getString("id"))
    }

    @Test
    fun aCorruptCacheEntryIsDropped() {
        // Puts text that is not JSON straight into the loader_cache namespace, under the key the
        // cache reads.
        LocalStorage.set(AppDataLoader.CACHE_KEY_LAYOUT, "not json", "loader_cache")

        // getCached gives null for the unparseable entry and also removes it from storage, as the
        // next line checks.
        assertNull(LoaderCache.default.getCached(AppDataLoader.CACHE_KEY_LAYOUT))
        assertNull(LocalStorage.get(AppDataLoader.CACHE_KEY_LAYOUT, "loader_cache"))
    }
}
