/*
 * Builds the XRay tools screen. It holds a timing-logging switch with a share button for the
 * timing log file, an analytics toast level spinner, an optional storefront debug entry, one
 * switch per debug feature flag and a link to HttpToolsActivity. Changes are applied at once
 * through the plugin settings, AnalyticsAgentUtil or DebugFeatures. The share button is shown only
 * while TimingSink's log file exists; this is checked on every resume and after each timing switch
 * toggle. The timing switch is wired only when XRayPlugin.getInstance() is non-null, while the
 * other controls are always set up.
 */
package com.calletro.plugin.xray.ui.fragments

import com.calletro.R
import widgets.onItemSelected
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.debugging.DebugFeatures
import com.calletro.plugin.xray.XRayPlugin
import com.calletro.plugin.xray.sinks.TimingSink
import com.calletro.plugin.xray.ui.HttpToolsActivity
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import reports.LogReports

class SettingsToolsFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() : SettingsToolsFragment {
            return SettingsToolsFragment()
        }

        /**
         * Identifier looked up among loaded plugins to decide whether the storefront debug entry
         * appears; it is also the host of that entry's deep link.
         */
        const val StorefrontPluginId = "quick-brick-storefront"
    }

    /**
     * Assigned in onCreateView and read by updateShareButtonVisibility. The timing switch listener
     * is attached before this assignment, which works only because it fires on later user toggles.
     */
    lateinit var btnShareTimings: View

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.xray_fragment_settings_tools, container, false)

        rootView.setTag(R.id.fragment_title_tag, "Tools")

        XRayPlugin.getInstance()?.let { plugin ->
            val settings = plugin.logSettings
            val timingLogging = rootView.findViewById<SwitchCompat>(R.id.switchTimingLogging)
            timingLogging.isChecked = settings.timingLogging == true
            // Re-reads plugin.logSettings inside the listener instead of reusing the settings
            // captured at creation, so the change is applied to the current stored state.
            timingLogging.setOnCheckedChangeListener {  _, isChecked ->
                val updated = plugin.logSettings
                updated.timingLogging = isChecked
                plugin.saveSettings(updated)
                updateShareButtonVisibility()
            }
        }

        btnShareTimings = rootView.findViewById<View>(R.id.btn_share_timings)
        btnShareTimings.setOnClickListener {
            LogReports.sendLogReport(requireActivity(), TimingSink.getLogFile())
        }

        val analyticsToastLevelSpinner = rootView.findViewById<Spinner>(R.id.cb_analytics_toasts)
        val analyticsUtil = AnalyticsAgentUtil.getInstance()

        analyticsToastLevelSpinner.adapter = ArrayAdapter.createFromResource(analyticsToastLevelSpinner.context,
                R.array.xray_analytics_toasts_levels, android.R.layout.simple_spinner_dropdown_item)
        // The initial row is the enum ordinal, so the array resource must list levels in
        // ToastLevel order.
        analyticsToastLevelSpinner.setSelection(analyticsUtil.toastLevel.ordinal)
        analyticsToastLevelSpinner.onItemSelected { position ->
            val values = AnalyticsAgentUtil.ToastLevel.values()
            // Positions outside the enum range, such as -1 or an index past the last value, fall
            // back to ToastLevel.none.
            val level = if (position >= 0 && position < values.size) {
                values[position]
            } else {
                AnalyticsAgentUtil.ToastLevel.none
            }
            analyticsUtil.toastLevel = level
        }

        val dbgStorefront = rootView.findViewById<ViewGroup>(R.id.cnt_dbg_storefront)
        // pluginsMap values are collections of plugins and are flattened, so a match in any group
        // shows the entry.
        if (PluginManager.getInstance().pluginsMap.values.flatten().any { it.identifier == StorefrontPluginId }) {
            dbgStorefront.visibility = View.VISIBLE
            val url = Uri.parse(AppData.getProperty("url_scheme_prefix") + "://$StorefrontPluginId?debug=true")
            dbgStorefront.findViewById<View>(R.id.btn_dbg_storefront).setOnClickListener {
                requireActivity().startActivity(Intent(Intent.ACTION_VIEW, url))
            }
        } else {
            dbgStorefront.visibility = View.GONE
        }

        val featureFlagsContainer = rootView.findViewById<LinearLayout>(R.id.cnt_feature_flags)
        with(featureFlagsContainer) {
            // Clears any existing children before adding a bold switch and a description line for
            // each feature.
            removeAllViews()

            DebugFeatures.getFeatures().forEach {
                val checkbox = SwitchCompat(context)
                checkbox.text = it.id
                checkbox.isChecked = DebugFeatures.isFeatureFlagEnabled(it.id)
                checkbox.setTypeface(null, Typeface.BOLD)
                checkbox.setOnCheckedChangeListener  { _, isChecked ->
                    DebugFeatures.toggleFeatureFlag(it.id, isChecked)
                }
                addView(checkbox)
                val desc = TextView(this@SettingsToolsFragment.context)
                desc.text = it.description
                // Adds 10dp, converted to pixels, to the description's bottom padding to separate
                // one flag's entry from the next.
                desc.setPadding(desc.paddingLeft, desc.paddingTop, desc.paddingRight, desc.paddingBottom + OSUtil.convertDPToPixels(10))
                addView(desc)
            }
        }

        rootView.findViewById<View>(R.id.btn_dbg_http_tools).setOnClickListener {
            startActivity(Intent(context, HttpToolsActivity::class.java))
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // The timing file may have been created or removed while the screen was not visible, so
        // visibility is rechecked here.
        updateShareButtonVisibility()
    }

    private fun updateShareButtonVisibility() {
        btnShareTimings.visibility = if (TimingSink.getLogFile().exists()) View.VISIBLE else View.GONE
    }
}
