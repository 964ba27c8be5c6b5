/*
 * Gathers performance metrics in one MetricsRegistry: timers under durations and counters under
 * counters, both keyed by group and then by name. Every read or change holds the registry's lock.
 * After a change, the code asks a weakly held overlay view to redraw by posting one shared
 * Runnable to that view. The view is not kept alive by this object. Once it is garbage-collected
 * or cleared with setOverlayView(null), updates still record metrics but skip the redraw. A
 * console command, profiler.reset, is registered the first time this object is accessed.
 */
package com.calletro.debugging

import com.calletro.ui.quickbrick.profiling.PerformanceOverlayView
import java.lang.ref.WeakReference
import app.metrics.DurationTracker
import app.metrics.MetricsRegistry
import app.metrics.PeakTracker

/**
 * Collects some performance metrics
 *
 */
object PerformanceProfiler {

    private val registry = MetricsRegistry()

    init{
        ConsoleCommands.registry.register(object: ConsoleCommands.ICommandHandler{
            override fun commands(): Set<String> = setOf("profiler.reset")

            override fun handle(command: String, args: String?) {
                when(command){
                    "profiler.reset" -> reset()
                }
            }
        })
    }

    @Volatile
    private var overlayView: WeakReference<PerformanceOverlayView>? = null
    private fun getOverlayView() = overlayView?.get()

    fun setOverlayView(view: PerformanceOverlayView?) {
        // A null view clears the reference, so later refreshes do nothing.
        overlayView = view?.let { WeakReference(it) }
    }

    private fun scheduleRefresh() {
        getOverlayView()?.let {
            // Removing before posting keeps only one refresh of this Runnable queued, so many
            // quick updates lead to a single redraw.
            it.removeCallbacks(refreshTask)
            it.post(refreshTask)
        }
    }


    private fun refreshOverlay() {
        getOverlayView()?.refresh()
    }

    /// Run block on the metrics registry while holding its lock
    fun withRegistry(block: (MetricsRegistry) -> Unit) {
        synchronized(registry) {
            // The block runs under the same lock as every update, and no refresh is scheduled
            // afterwards.
            block(registry)
        }
    }

    /// Update timer value
    @JvmStatic
    fun updateTimer(group: String, timer: String, value: Long) {
        synchronized(registry) {
            // Groups and timers are created on first update; later values are recorded on
            // the existing timer.
            val timers = registry.durations.getOrPut(group) { mutableMapOf() }
            val existing = timers[timer]
            if (existing == null) {
                timers[timer] = DurationTracker(value)
            } else {
                existing.record(value)
            }
        }
        scheduleRefresh()
    }

    /// Update counter value
    @JvmStatic
    fun updateCounter(group: String, counter: String, value: Long) {
        synchronized(registry) {
            // Works like updateTimer, creating the group and counter on first use and recording
            // later values on the existing tracker.
            val counters = registry.counters.getOrPut(group) { mutableMapOf() }
            val existing = counters[counter]
            if (existing == null) {
                counters[counter] = PeakTracker(value)
            } else {
                existing.record(value)
            }
        }
        scheduleRefresh()
    }

    @JvmStatic
    @JvmOverloads
    fun increaseCounter(group: String, counter: String, value: Long = 1) {
        synchronized(registry) {
            val counters = registry.counters.getOrPut(group) { mutableMapOf() }
            val existing = counters[counter]
            if (existing == null) {
                counters[counter] = PeakTracker(value)
            } else {
                // The new value is the tracker's current value plus the step. For example, a
                // counter at 5 with the default step of 1 is recorded as 6. A missing counter
                // starts at the step itself.
                existing.record(existing.value + value)
            }
        }
        scheduleRefresh()
    }

    /// Reset all counters and timers
    @JvmStatic
    fun reset() {
        // Each reset takes the lock separately, so another thread can update between the counter
        // reset and the timer reset.
        resetCounters()
        resetTimers()
    }

    /// Reset timers for the group
    @JvmStatic
    fun resetTimers(group: String) {
        synchronized(registry) {
            registry.durations[group]?.let { timers ->
                timers.values.forEach { timer ->
                    timer.reset()
                }
                // A refresh is scheduled only when the group exists.
                scheduleRefresh()
            }
        }
    }

    /// Reset timers of all groups
    @JvmStatic
    fun resetTimers() {
        synchronized(registry) {
            registry.durations.forEach {
                it.value.values.forEach { timer ->
                    timer.reset()
                }
            }
        }
        scheduleRefresh()
    }

    @JvmStatic
    fun removeTimer(group: String, timer: String) {
        synchronized(registry) {
            // An unknown group leaves the synchronized block early, and no refresh is scheduled.
            val timers = registry.durations[group] ?: return@synchronized
            // A refresh is scheduled only when a timer was actually removed.
            timers.remove(timer)?.let {
                scheduleRefresh()
            }
        }
    }

    @JvmStatic
    fun removeTimerGroup(group: String) {
        synchronized(registry) {
            registry.durations.remove(group)?.let {
                scheduleRefresh()
            }
        }
    }

    // No-op
    @JvmStatic
    fun snapshot(group: String?, reason: String?) {
    }

    /// Reset counters for the group
    @JvmStatic
    fun resetCounters(group: String) {
        synchronized(registry) {
            // An unknown group changes nothing and schedules no refresh.
            registry.counters[group]?.let { counters ->
                counters.values.forEach { counter ->
                    counter.reset()
                }
                scheduleRefresh()
            }
        }
    }

    /// Reset counters of all groups
    @JvmStatic
    fun resetCounters() {
        synchronized(registry) {
            registry.counters.forEach {
                it.value.values.forEach { counter ->
                    counter.reset()
                }
            }
        }
        scheduleRefresh()
    }

    /**
     * A single shared instance, so removeCallbacks in scheduleRefresh can find and drop the
     * earlier pending post.
     */
    private val refreshTask = Runnable { refreshOverlay() }
}
