/*
 * Runs ReactNativeOfflineAssetsBridge against a local HTTP server that answers /logo.png with
 * whatever served holds at the time of the request, so a test can change the content between
 * stores. storeFiles takes a list of {file, url} maps and boolean options, and resolves a map of
 * each stored path to whether that file was stored. call polls the promise in real time for up to
 * 10 s instead of idling a looper.
 */
package com.calletro.reactnative

import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactNativeOfflineAssetsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bridge: ReactNativeOfflineAssetsBridge
    private lateinit var server: HttpServer
    /**
     * Read on each request, so a change is served from the next download on.
     */
    private var served = "logo v1"

    @Before
    fun setUp() {
        AppContext.set(app)
        // AppContext and LocalStorage are set up before the bridge is created.
        LocalStorage.init(SharedPreferencesRepository(app), SecureSharedPreferencesRepository(app))
        bridge = ReactNativeOfflineAssetsBridge(ReactApplicationContext(app))
        // Port 0 lets the system choose a free port; tests read it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/logo.png") { exchange ->
                val bytes = served.toByteArray()
                // The length sent matches the body exactly.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Returns the promise whether or not it settled; after a timeout resolved stays null and code
     * stays unset.
     */
    private fun call(method: (RecordingPromise) -> Unit) = RecordingPromise().also {
        method(it)
        val deadline = System.currentTimeMillis() + 10_000
        while (!it.settled && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    /**
     * Options may hold only booleans: each value is cast to Boolean. The resolved value is cast to
     * a ReadableMap.
     */
    private fun store(files: Map<String, String>, options: Map<String, Any> = emptyMap()) = call { promise ->
        val list = JavaOnlyArray().apply {
            files.forEach { (file, url) -> pushMap(JavaOnlyMap().apply { putString("file", file); putString("url", url) }) }
        }
        val map = JavaOnlyMap().apply { options.forEach { (key, value) -> putBoolean(key, value as Boolean) } }
        bridge.storeFiles(list, map, promise)
    }.resolved as ReadableMap

    @Test
    fun storesListsOverridesAndRemovesAssets() {
        val dir = (call { bridge.getFilesDirectory(it) }.resolved as String) + "/assets"
        val url = "http://127.0.0.1:${server.address.port}/logo.png"
        val source = File(app.cacheDir, "terms.txt").apply { writeText("terms v1") }

        val stored = store(mapOf("$dir/logo.png" to url, "$dir/copy/logo.png" to url, "$dir/terms.txt" to "file://$source"))
        val path = dir.removePrefix("file://")
        assertEquals(mapOf("$path/logo.png" to true, "$path/copy/logo.png" to true, "$path/terms.txt" to true), stored.toHashMap())
        assertEquals("logo v1", File("$path/copy/logo.png").readText())
        assertEquals("terms v1", File("$path/terms.txt").readText())

        served = "logo v2"
        source.writeText("terms v2")
        // With overrideExistingFiles false, both files keep their first content although the
        // server and the source have changed.
        store(mapOf("$dir/logo.png" to url, "$dir/terms.txt" to "file://$source"), mapOf("overrideExistingFiles" to false))
        assertEquals("logo v1", File("$path/logo.png").readText())
        assertEquals("terms v1", File("$path/terms.txt").readText())
        // With overrideExistingFiles true, both files get the new content.
        store(mapOf("$dir/logo.png" to url, "$dir/terms.txt" to "file://$source"), mapOf("overrideExistingFiles" to true))
        assertEquals("logo v2", File("$path/logo.png").readText())
        assertEquals("terms v2", File("$path/terms.txt").readText())

        assertEquals(true, call { bridge.delete(dir, it) }.resolved)
        assertFalse(File(path).exists())
    }

    @Test
    fun failedDownloadLeavesNoFileOrRejectsWithAbortOnFail() {
        val dir = app.filesDir.path + "/assets"
        // No context matches this path, so the JDK HttpServer answers with 404.
        val url = "http://127.0.0.1:${server.address.port}/missing.png"

        // A failed download is reported as false and leaves no file.
        assertEquals(mapOf("$dir/a.png" to false), store(mapOf("$dir/a.png" to url)).toHashMap())
        assertFalse(File("$dir/a.png").exists())
        // Without overriding, a file of the url that is there already stays.
        File("$dir/kept.png").writeText("kept")
        store(mapOf("$dir/b.png" to url, "$dir/kept.png" to url), mapOf("overrideExistingFiles" to false))
        assertEquals("kept", File("$dir/kept.png").readText())

        // With abortOnFail set, the same failure rejects the promise with the code "Download
        // failed" instead of resolving a map.
        val promise = call { bridge.storeFiles(JavaOnlyArray().apply {
            pushMap(JavaOnlyMap().apply { putString("file", "$dir/a.png"); putString("url", url) })
        }, JavaOnlyMap().apply { putBoolean("abortOnFail", true) }, it) }
        assertEquals("Download failed", promise.code)
    }
}
