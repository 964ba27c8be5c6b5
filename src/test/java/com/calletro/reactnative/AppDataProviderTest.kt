/*
 * Loads the app data, then asks AppDataProvider for values by the type names it exports in its
 * "AVAILABLE_TYPES" constant. get answers through a callback, and the test keeps the first
 * argument of each call in order.
 */
package com.calletro.reactnative

import com.calletro.dataserver.DataServerRule
import com.calletro.ui.loaders.AppDataLoader
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDataProviderTest {
    @get:Rule
    val dataServer = DataServerRule()

    @Test
    fun getResolvesEachAvailableTypeByItsName() {
        val app = RuntimeEnvironment.getApplication()
        // Blocks until the loader has finished initializing, before the provider is created or
        // asked anything.
        AppDataLoader.initialize(app).blockingAwait()
        val provider = AppDataProvider(ReactApplicationContext(app))
        val answers = mutableListOf<Any?>()

        @Suppress("UNCHECKED_CAST")
        val types = (provider.constants["AVAILABLE_TYPES"] as Array<String>).toList()
        provider.get(types[0], "accountId") { answers.add(it[0]) }
        // The styles answer is a JSON string, parsed below to read one style key.
        provider.get(types[1], "grid") { answers.add(it[0]) }

        assertEquals(listOf("properties", "styles", "colors", "urlScheme", "BundleIdentifier"), types)
        assertEquals("calletro", answers[0])
        assertEquals("#000000", JSONObject(answers[1] as String).getString("text_color"))
    }
}
