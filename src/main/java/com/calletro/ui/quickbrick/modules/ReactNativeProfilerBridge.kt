/*
 * Exposes PerformanceProfiler to JavaScript as the ProfilerBridge native module, with each method
 * forwarding its arguments straight through. JavaScript numbers arrive as Double and are truncated
 * to Long with toLong, so 12.9 is recorded as 12. The two batch methods take a map from group name
 * to a map from name to number, and they apply one profiler update per inner entry.
 */
package com.calletro.ui.quickbrick.modules

import com.calletro.debugging.PerformanceProfiler
import com.calletro.util.APLogger
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ReactNativeProfilerBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        private const val NAME = "ProfilerBridge"

        private const val TAG = NAME
    }

    override fun getName(): String = NAME

    @ReactMethod
    fun increaseCounter(group: String, counter: String, amount: Double) =
            PerformanceProfiler.increaseCounter(group, counter, amount.toLong())

    @ReactMethod
    fun removeTimer(group: String, timer: String) =
            PerformanceProfiler.removeTimer(group, timer)

    @ReactMethod
    fun removeTimerGroup(group: String) =
            PerformanceProfiler.removeTimerGroup(group)

    @ReactMethod
    fun reset() =
            PerformanceProfiler.reset()

    /**
     * Without a group (null) every group is reset rather than one.
     */
    @ReactMethod
    fun resetCounters(group: String?) =
            if (group == null) PerformanceProfiler.resetCounters() else PerformanceProfiler.resetCounters(group)

    /**
     * A null group resets every timer group, just as resetCounters does for counters.
     */
    @ReactMethod
    fun resetTimers(group: String?) =
            if (group == null) PerformanceProfiler.resetTimers() else PerformanceProfiler.resetTimers(group)

    @ReactMethod
    fun updateCounter(group: String, counter: String, amount: Double) =
            PerformanceProfiler.updateCounter(group, counter, amount.toLong())

    @ReactMethod
    fun updateCounters(groups: ReadableMap) {
        try {
            groups.toHashMap().forEach {
                val group = it.key
                // A group value that isn't a map becomes null and is skipped. The generic types
                // aren't checked, so a non-number value only fails later, at toLong.
                val counters = it.value as? Map<String, Number>

                counters?.forEach {
                    PerformanceProfiler
                            .updateCounter(group, it.key, it.value.toLong())
                }
            }
        } catch (e: Exception) {
            // An exception ends the whole batch. Updates already applied stay, the rest are
            // dropped, and the failure is only logged.
            APLogger.error(TAG, "Failed to batch update counters", e)
        }
    }

    @ReactMethod
    fun updateTimer(group: String, timer: String, amount: Double) =
            PerformanceProfiler.updateTimer(group, timer, amount.toLong())

    @ReactMethod
    fun updateTimers(groups: ReadableMap) {
        try {
            groups.toHashMap().forEach {
                val group = it.key
                // Same input shape and skipping rule as updateCounters.
                val timers = it.value as? Map<String, Number>

                timers?.forEach {
                    PerformanceProfiler
                            .updateTimer(group, it.key, it.value.toLong())
                }
            }
        } catch (e: Exception) {
            APLogger.error(TAG, "Failed to batch update timers", e)
        }
    }
}
