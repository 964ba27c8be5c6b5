/*
 * Robolectric tests of the in-app purchase bridge module, which they take from the bridge package
 * as React Native would. Each bridge call gets a RecordingPromise, and the test waits until that
 * promise settles. Purchases are placed through Launcher.playStore and then read back with
 * restore, acknowledge, consume and products. bridge is lazy, so it is created only on first use,
 * after the test has called Launcher.initialize().
 */
package billing.bridge

import com.calletro.reactnative.APReactNativeBridgePackage
import com.calletro.reactnative.RecordingPromise
import com.calletro.start.Launcher
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalletroIAPBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge by lazy {
        APReactNativeBridgePackage().createNativeModules(ReactApplicationContext(app)).first { it.name == "CalletroIAPBridge" } as CalletroIAPBridge
    }

    /**
     * Runs the call with a fresh promise, then lets Launcher.runUntil work, with 10_000 as its
     * limit, until the promise settles. The test fails if the promise never settles.
     */
    private fun answer(call: (RecordingPromise) -> Unit) =
        RecordingPromise().also(call).also { promise -> assertTrue(Launcher.runUntil(10_000) { promise.settled }) }

    /**
     * restore resolves with an array of purchase maps. toArrayList turns it into plain Kotlin
     * lists and maps for comparison.
     */
    private fun restored() = (answer { bridge.restore(it) }.resolved as ReadableArray).toArrayList()

    @Test
    fun aPurchasePlacedInTheStoreIsRestoredAcknowledgedAndConsumed() {
        Launcher.initialize()
        // The store starts with no owned purchases, so the single purchase found later can only be
        // the one placed here.
        assertEquals(emptyList<Any>(), restored())
        val token = Launcher.playStore.placePurchase(app.packageName, "premium_upgrade")

        val purchase = restored().single() as Map<*, *>
        // A new purchase comes back unacknowledged and carries the token that placePurchase
        // returned.
        assertEquals(listOf("premium_upgrade", token, false), listOf(purchase["productId"], purchase["purchaseToken"], purchase["acknowledged"]))
        assertEquals(true, answer { bridge.acknowledge(token, it) }.resolved)
        assertEquals(true, (restored().single() as Map<*, *>)["acknowledged"])
        // consume resolves with the consumed token, and after that restore lists nothing.
        assertEquals(token, answer { bridge.consume(token, it) }.resolved)
        assertEquals(emptyList<Any>(), restored())
        // Consumed, it is no longer owned: Play's ITEM_NOT_OWNED.
        assertEquals("8", answer { bridge.acknowledge(token, it) }.code)
    }

    @Test
    fun productDetailsOfOneTimeProductsAndSubscriptions() {
        Launcher.initialize()
        // products resolves with a map whose "products" array holds the details it found. Unknown
        // ids are left out rather than failing the call.
        fun products(type: String, vararg ids: String) =
            ((answer { bridge.products(Arguments.createArray().apply { ids.forEach(::pushString) }, type, it) }.resolved as ReadableMap).getArray("products")!!).toArrayList()

        // Of the two ids, only the existing one comes back, so single() checks both the match and
        // the dropped id.
        val upgrade = products("inapp", "premium_upgrade", "no_such_product").single() as Map<*, *>
        assertEquals(listOf("premium_upgrade", "Premium upgrade", 4.99, "EUR", false),
            listOf(upgrade["productId"], upgrade["title"], upgrade["priceAmount"], upgrade["priceCurrencyCode"], upgrade["introductoryPriceIncluded"]))
        // The free trial phase is noted; the price is the first paid phase's.
        val pass = products("subs", "monthly_pass").single() as Map<*, *>
        assertEquals(listOf("€2.99", 2.99, true), listOf(pass["formattedPrice"], pass["priceAmount"], pass["introductoryPriceIncluded"]))
        // A request with only unknown ids still resolves, with an empty list.
        assertEquals(emptyList<Any>(), products("inapp", "no_such_product"))
    }
}
