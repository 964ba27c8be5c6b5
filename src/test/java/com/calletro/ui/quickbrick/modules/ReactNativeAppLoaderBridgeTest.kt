/*
 * Calls ReactNativeAppLoaderBridge methods as JavaScript would, with app data already loaded from
 * the stub server. Each answer arrives through a Promise, and call turns it into a plain value or
 * a "reject: message" string. The tests cover file contents by type, switching layouts, a failed
 * switch that keeps the active layout, and an offline start that serves the cached copies.
 */
package com.calletro.ui.quickbrick.modules

import android.content.Context
import android.net.ConnectivityManager
import com.calletro.dataserver.DataServerRule
import com.calletro.ui.loaders.AppDataLoader
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReactNativeAppLoaderBridgeTest {
    @get:Rule
    val dataServer = DataServerRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh bridge.
     */
    private val bridge = ReactNativeAppLoaderBridge(ReactApplicationContext(app))

    /**
     * What JavaScript receives: the resolved value, or "reject: message".
     */
    private fun call(method: (Promise) -> Unit): Any? {
        // The future keeps only the first completion; later answers from the same Promise are
        // ignored.
        val answer = CompletableFuture<Any?>()
        method(object : Promise {
            override fun resolve(value: Any?) { answer.complete(value) }
            override fun reject(code: String?, message: String?) { answer.complete("reject: $message") }
            override fun reject(code: String?, throwable: Throwable?) { answer.complete("reject: ${throwable?.message}") }
            override fun reject(code: String?, message: String?, throwable: Throwable?) { answer.complete("reject: $message") }
            override fun reject(throwable: Throwable?) { answer.complete("reject: ${throwable?.message}") }
        })
        // With no answer within 10 s, get throws TimeoutException and the test fails.
        return answer.get(10, TimeUnit.SECONDS)
    }

    private fun file(type: String) = call { bridge.getFile(type, null, it) }

    /**
     * A rejection comes back as plain text, not JSON, so JSONObject throws and the test fails
     * there.
     */
    private fun id(type: String) = JSONObject(file(type) as String).getString("id")

    @Before
    fun loadAppData() {
        // Every test starts with the app data loaded, which also fills the loader cache that the
        // offline test relies on.
        AppDataLoader.initialize(app).blockingAwait()
    }

    @Test
    fun getFileAnswersTheLoadedLayoutStylesAndEndpoints() {
        assertEquals("home", id("layout"))
        assertEquals(setOf("grid"), JSONObject(file("cellStyles") as String).keys().asSequence().toSet())
        // The default layout has no presets mapping, so the bridge answers an empty object.
        assertEquals("{}", file("presetsMapping"))
        assertEquals(JSONObject("{\"endpoints\":{}}").toString(), JSONObject(file("pipesEndpoints") as String).toString())
        // An unknown type is rejected with a message naming it.
        assertEquals("reject: Requested type nope is not supported or missing", file("nope"))
    }

    @Test
    fun switchLayoutLoadsTheLayoutAndMakesItActive() {
        assertEquals(true, call { bridge.switchLayout("search", null, it) })

        assertEquals("search", call { bridge.getCurrentLayoutId(it) })
        // Switching changes only the current layout id; the default stays home.
        assertEquals("home", call { bridge.getDefaultLayoutId(it) })
        assertEquals("search", id("layout"))
        // Unlike home, the search layout comes with a presets mapping, which maps
        // quick-brick-smart-component to list.
        assertEquals("list", JSONObject(file("presetsMapping") as String).getString("quick-brick-smart-component"))
    }

    @Test
    fun switchingToAMissingLayoutRejectsAndKeepsTheActiveOne() {
        // The rejection names the missing layout id, and the active layout stays as it was.
        assertEquals("reject: Failed to get switched layout files for layoutId missing", call { bridge.switchLayout("missing", null, it) })

        assertEquals("home", call { bridge.getCurrentLayoutId(it) })
        assertEquals("home", id("layout"))
    }

    @Test
    fun offlineTheNextStartServesTheCachedCopies() {
        // With the server stopped and no active network, loading can only come from what @Before
        // cached.
        dataServer.server.stop()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)

        AppDataLoader.initialize(app).blockingAwait()

        assertEquals("home", id("layout"))
        assertEquals(setOf("grid"), JSONObject(file("cellStyles") as String).keys().asSequence().toSet())
        assertEquals("{}", file("presetsMapping"))
        assertEquals(JSONObject("{\"endpoints\":{}}").toString(), JSONObject(file("pipesEndpoints") as String).toString())
        // The remote configuration is served from the cache too, still pointing at the home
        // layout.
        assertEquals("home", JSONObject(file("remoteConfigurations") as String).getJSONObject("general_settings").getString("layout_id"))
    }
}
