/*
 * Drives ReactNativeProfilerBridge with the numbers and maps JavaScript would send, then reads
 * PerformanceProfiler's registry of durations and counters as text. Each entry prints as its
 * value, then in parentheses a second value that resets leave untouched unless they zero it.
 * Timers end in " ms ". The tests cover updating, increasing, removing and resetting single
 * entries, whole groups, or every group at once.
 */
package com.calletro.ui.quickbrick.modules

import com.calletro.debugging.PerformanceProfiler
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactNativeProfilerBridgeTest {
    private val bridge = ReactNativeProfilerBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))

    /** A JavaScript object as the bridge hands it over: numbers and nested objects. */
    private fun map(vararg entries: Pair<String, Any>) = JavaOnlyMap().apply {
        // Doubles go in as numbers; any other value must be a ReadableMap, a nested group, or the
        // cast throws.
        entries.forEach { (key, value) -> if (value is Double) putDouble(key, value) else putMap(key, value as ReadableMap) }
    }

    /**
     * Reads the entry inside withRegistry and copies out its text; null when the group or the name
     * is absent.
     */
    private fun timer(group: String, name: String): String? {
        var text: String? = null
        PerformanceProfiler.withRegistry { text = it.durations[group]?.get(name)?.toString() }
        return text
    }

    private fun counter(group: String, name: String): String? {
        var text: String? = null
        PerformanceProfiler.withRegistry { text = it.counters[group]?.get(name)?.toString() }
        return text
    }

    @Test
    fun javascriptTimesAndCountsThroughTheBridge() {
        bridge.updateTimer("js", "load", 450.0)
        bridge.updateTimer("js", "load", 120.7)
        bridge.increaseCounter("js", "renders", 1.0)
        bridge.increaseCounter("js", "renders", 2.0)
        // The timer got 450 and then 120.7: it shows 120, the fraction dropped, with 450 in
        // parentheses. The counter took 1 and 2, so it stands at 3.
        assertEquals("120 (450) ms ", timer("js", "load"))
        assertEquals("3 (3)", counter("js", "renders"))

        bridge.removeTimer("js", "load")
        assertEquals(null, timer("js", "load"))
        bridge.removeTimerGroup("js")
        PerformanceProfiler.withRegistry { assertFalse(it.durations.containsKey("js")) }
    }

    @Test
    fun resetsOneGroupOrEveryGroup() {
        bridge.updateCounters(map("a" to map("x" to 5.0), "b" to map("y" to 7.0), "c" to 1.0))
        // Setting b.y from 7 down to 6 changes the first figure to 6 while the parentheses keep 7.
        bridge.updateCounter("b", "y", 6.0)
        bridge.updateTimers(map("a" to map("t" to 30.0)))
        assertEquals("6 (7)", counter("b", "y"))

        // Resetting group a zeroes both figures of its counters only; group b and a's timers keep
        // their values.
        bridge.resetCounters("a")
        assertEquals("0 (0)", counter("a", "x"))
        assertEquals("6 (7)", counter("b", "y"))
        assertEquals("30 (30) ms ", timer("a", "t"))

        // null means every group, for counters and timers alike.
        bridge.resetCounters(null)
        bridge.resetTimers(null)
        assertEquals("0 (0)", counter("b", "y"))
        assertEquals("0 (0) ms ", timer("a", "t"))
    }
}
