/*
 * Builds a debug overlay pinned to the top-right of the React root view's parent. It shows a
 * ReactPerformanceOverlay and a text dump of PerformanceProfiler's timers and counters. While
 * attached, it registers itself with PerformanceProfiler as the overlay view and clears that
 * registration on detach, and refresh rebuilds the text from the profiler registry. On TV the
 * counters section is always shown and the toggle and reset buttons are hidden. Elsewhere the
 * section starts hidden and the toggle button shows or hides it.
 */
package com.calletro.ui.quickbrick.profiling

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.calletro.debugging.PerformanceProfiler
import com.calletro.R
import com.calletro.util.OSUtil
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext

class PerformanceOverlayView private constructor(context: ReactContext) : LinearLayout(context) {
    companion object {
        @JvmStatic
        fun create(reactContext: ReactContext, reactRootView: ReactRootView): PerformanceOverlayView {
            val view = PerformanceOverlayView(reactContext)
            val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.RIGHT)
            view.layoutParams = layoutParams

            // Throws if the root view has no parent or its parent isn't a ViewGroup, so create
            // must run after the root view has been added.
            val parent = reactRootView.parent as ViewGroup
            parent.addView(view)
            return view
        }

        private fun toggleCountersVisibility(ps: ViewGroup, view: View) {
            ps.visibility = if (ps.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        private fun onResetClicked(view: View) {
            PerformanceProfiler.reset()
        }
    }

    private val countersView: TextView

    init {
        val isTv = OSUtil.isTv()

        orientation = LinearLayout.VERTICAL
        isFocusable = !isTv

        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_performance_overlay, this)

        val countersSection = findViewById<ViewGroup>(R.id.cnt_widgets)
        countersSection.visibility = if (isTv) View.VISIBLE else View.GONE

        val toggleBtn = findViewById<View>(R.id.btn_toggle)
        if (isTv) {
            toggleBtn.visibility = View.GONE
        } else {
            toggleBtn.setOnClickListener { v -> toggleCountersVisibility(countersSection, v) }
        }

        val overlay = ReactPerformanceOverlay.create(context)
        overlay.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        overlay.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The FPS overlay goes inside the counters section, so it shares that section's
        // visibility.
        countersSection.findViewById<FrameLayout>(R.id.cnt_rn_fps).addView(overlay)

        val resetBtn = countersSection.findViewById<View>(R.id.btn_reset)
        if (isTv) {
            resetBtn.visibility = View.GONE
        } else {
            resetBtn.setOnClickListener { v -> onResetClicked(v) }
        }

        countersView = countersSection.findViewById<TextView>(R.id.lbl_counters)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PerformanceProfiler.setOverlayView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        PerformanceProfiler.setOverlayView(null)
    }

    /**
     * Lists every timer group and then every counter group. Each group is a [group] header
     * followed by name: value lines, for example [ReactNative] and then Busy time: 40.
     */
    fun refresh() {
        val builder = StringBuilder()
        PerformanceProfiler.withRegistry { regs ->
            builder.append("---Timers---\n")
            for (t in regs.durations) {
                builder.append("[${t.key}]\n")
                for ((key, value) in t.value) {
                    builder.append("$key: $value\n")
                }
            }

            builder.append("---Counters---\n")
            for (c in regs.counters) {
                builder.append("[${c.key}]\n")
                for ((key, value) in c.value) {
                    builder.append("$key: $value\n")
                }
            }
        }

        countersView.text = builder
    }

    fun release() {
        (parent as ViewGroup).removeView(this)
    }
}
