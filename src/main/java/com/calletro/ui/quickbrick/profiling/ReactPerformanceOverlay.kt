/*
 * An FPS view that also listens for the React Native bridge going busy and idle. Attaching starts
 * profiling of the next UI batch and registers the listener. Each busy-to-idle transition records
 * the busy time in the ReactNative timer group and warns if it exceeded 250 ms. It then copies the
 * selected UIManager counters into PerformanceProfiler and re-arms batch profiling. Detaching
 * removes the ReactNative timer group and unregisters the listener.
 */
package com.calletro.ui.quickbrick.profiling

import android.util.Log
import android.widget.Toast

import com.calletro.debugging.PerformanceProfiler
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.devsupport.FpsView
import com.facebook.react.uimanager.UIManagerModule

class ReactPerformanceOverlay private constructor(private val reactContext: ReactContext) :
        FpsView(reactContext), NotThreadSafeBridgeIdleDebugListener {
    companion object {
        private const val TAG = "TransitionTimer"

        private const val Group = "ReactNative"
        private const val BusyTimeTimer = "Busy time"

        private val RNCounters = setOf("LayoutTime", "CreateViewCount", "UpdatePropsCount")

        @JvmStatic
        fun create(reactContext: ReactContext): ReactPerformanceOverlay {
            return ReactPerformanceOverlay(reactContext)
        }
    }

    /**
     * Nano time of the last busy transition. 0 means none has been seen yet, and it is never
     * reset, so each idle is measured from the latest busy.
     */
    private var enterTime = 0L

    private fun getUIManager() = reactContext.getNativeModule(UIManagerModule::class.java)

    private fun parseCounters(counters: Map<String, Long>) {
        for (c in counters) {
            // Keys are sorted by suffix: LayoutTime becomes the timer Layout, while
            // CreateViewCount and UpdatePropsCount become the counters CreateView and UpdateProps.
            if (c.key.endsWith("Count")) {
                PerformanceProfiler.increaseCounter("RN Performance Counters", c.key.removeSuffix("Count"), c.value)
            } else if (c.key.endsWith("Time")) {
                val name = c.key.removeSuffix("Time")
                if (name.endsWith("Start") || name.endsWith("End")) {
                    // Ignore
                } else {
                    PerformanceProfiler.updateTimer("RN Performance Timers", c.key.removeSuffix("Time"), c.value)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        getUIManager()?.profileNextBatch()

        reactContext.catalystInstance.addBridgeIdleDebugListener(this)
    }

    override fun onBridgeDestroyed() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        PerformanceProfiler.removeTimerGroup(Group)

        reactContext.catalystInstance.removeBridgeIdleDebugListener(this)
    }

    override fun onTransitionToBridgeBusy() {
        enterTime = System.nanoTime()
    }

    override fun onTransitionToBridgeIdle() {
        if (enterTime != 0L) {
            // For example, 300,000,000 ns of busy time gives 300 ms, which is over the 250 ms
            // threshold, so it is logged and shown as a toast.
            val elapsedMs = (System.nanoTime() - enterTime) / 1000000
            PerformanceProfiler.updateTimer(Group, BusyTimeTimer, elapsedMs)

            if (elapsedMs > 250) {
                val message = "Bridge was busy for $elapsedMs ms"
                Log.w(TAG, message)
                Toast.makeText(reactContext, message, Toast.LENGTH_SHORT).show()
            }

            getUIManager()?.run {
                val counters = this.performanceCounters.filterKeys {
                    RNCounters.contains(it)
                }
                parseCounters(counters)

                // Profiling is re-armed after each read so the next batch is measured too.
                this.profileNextBatch()
            }
        }
    }
}
