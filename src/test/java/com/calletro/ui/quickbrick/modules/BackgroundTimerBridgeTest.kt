/*
 * Creates the BackgroundTimer module the way the bridge package registers it, then drives the main
 * looper by hand. It checks that a started timeout emits its fired event with its id once its
 * delay has passed, and that a cleared one emits nothing.
 */
package com.calletro.ui.quickbrick.modules

import android.os.Looper
import com.calletro.reactnative.APReactNativeBridgePackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundTimerBridgeTest {

    /**
     * The record of emitted events is static, so it is cleared after each test to keep the next
     * test's list empty.
     */
    @After
    fun tearDown() = DeviceEventManagerModule.clearEmittedEvents()

    @Test
    fun startedTimerFiresItsEventAndStoppedTimerDoesNot() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // The module is looked up by name among all the package's modules, so its registration is
        // tested too.
        val timer = APReactNativeBridgePackage().createNativeModules(context).first { it.name == "BackgroundTimer" } as BackgroundTimerBridge

        timer.setTimeout(7, 1000)
        timer.setTimeout(8, 1000)
        timer.clearTimeout(8)
        // At 999 ms neither timer is due; 1 ms more reaches 1000 ms, and only id 7 fires because 8
        // was cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(emptyList<Any>(), DeviceEventManagerModule.getEmittedEvents())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))

        assertEquals(listOf("BackgroundTimer.timer.fired" to 7), DeviceEventManagerModule.getEmittedEvents().map { it.name to it.data })
    }
}
