/*
 * Builds a Robolectric activity and a React context with a UIManagerModule, then shows
 * PerformanceOverlayView over a ReactRootView. It checks that the toggle button shows the counters
 * panel and that the label lists timers and then counters by group. It also checks that the reset
 * button zeroes the counters. Its React Native part records busy time and UI counters on bridge
 * busy/idle transitions, and release removes them.
 */
package com.calletro.ui.quickbrick.profiling

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calletro.R
import com.calletro.debugging.PerformanceProfiler
import com.calletro.start.Launcher
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.UIManagerModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PerformanceOverlayViewTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so
     * Launcher.initialize runs before the activity below is built.
     */
    init {
        Launcher.initialize()
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reactContext = ReactApplicationContext(activity).apply {
        // Gives the context a catalyst instance that holds a UIManagerModule.
        initializeWithInstance(CatalystInstance(listOf(UIManagerModule(this)), emptyList()))
    }

    /** The overlay over a React root view shown in the activity, as create() places it. */
    private fun showOverlay(): PerformanceOverlayView {
        val rootView = ReactRootView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(rootView) })
        return PerformanceOverlayView.create(reactContext, rootView)
    }

    /**
     * Runs the main looper's pending work, so the label shows the latest profiler values before it
     * is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun overlayShowsTimersAndCounters() {
        val overlay = showOverlay()
        val counters = overlay.findViewById<View>(R.id.cnt_widgets)
        // The counters panel starts hidden; one click on the toggle shows it.
        assertEquals(View.GONE, counters.visibility)
        overlay.findViewById<View>(R.id.btn_toggle).performClick()
        assertEquals(View.VISIBLE, counters.visibility)

        PerformanceProfiler.updateTimer("screen", "load", 300)
        PerformanceProfiler.increaseCounter("screen", "renders")
        idle()
        val text = overlay.findViewById<TextView>(R.id.lbl_counters).text.toString()
        // The label starts with the timers section; each group is a "[name]" line followed by
        // "name: value (value)" lines, and the counters section follows.
        assertTrue(text, text.startsWith("---Timers---\n"))
        assertTrue(text, text.contains("[screen]\nload: 300 (300) ms \n"))
        assertTrue(text, text.substringAfter("---Counters---\n").contains("[screen]\nrenders: 1 (1)\n"))

        overlay.findViewById<View>(R.id.btn_reset).performClick()
        idle()
        // After reset, the label's counters read 0 (0).
        assertTrue(overlay.findViewById<TextView>(R.id.lbl_counters).text.contains("renders: 0 (0)\n"))
    }

    @Test
    fun bridgeIdleRecordsBusyTimeAndUiCountersUntilDetached() {
        val overlay = showOverlay()
        // The React Native overlay is the first child of the cnt_rn_fps container.
        val rnOverlay = overlay.findViewById<FrameLayout>(R.id.cnt_rn_fps).getChildAt(0) as ReactPerformanceOverlay
        rnOverlay.onTransitionToBridgeIdle()
        // An idle transition with no busy one before it records no busy time.
        PerformanceProfiler.withRegistry { assertFalse(it.durations.containsKey("ReactNative")) }

        rnOverlay.onTransitionToBridgeBusy()
        rnOverlay.onTransitionToBridgeIdle()
        PerformanceProfiler.withRegistry {
            assertTrue(it.durations["ReactNative"]!!.containsKey("Busy time"))
            // A busy-then-idle cycle records Busy time under ReactNative and a CreateView counter
            // of 0, since no view was created.
            assertEquals(0L, it.counters["RN Performance Counters"]!!["CreateView"]!!.value)
        }

        overlay.release()
        // Releasing the overlay removes the ReactNative timer group again.
        PerformanceProfiler.withRegistry { assertFalse(it.durations.containsKey("ReactNative")) }
    }
}
