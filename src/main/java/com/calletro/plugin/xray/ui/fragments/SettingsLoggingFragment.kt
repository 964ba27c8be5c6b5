/*
 * Builds the logging settings screen from the XRay plugin's current log settings and writes each
 * control change straight back. Switches and level spinners all go through updateSettings, which
 * reads plugin.logSettings, applies one change and calls saveSettings. Spinner rows map to
 * LogLevel values by index, plus one trailing "off" row that maps to an empty LogLevelValue. The
 * remote-log and IP-log buttons open dialogs that change settings. Their labels are set once from
 * the current settings and then refreshed by observing plugin.settingsLiveData for the view's
 * lifecycle. When XRayPlugin.getInstance() is null, the inflated layout is returned with no
 * controls wired.
 */
package com.calletro.plugin.xray.ui.fragments

import com.calletro.R
import config.LogLevelValue
import config.LogSettings
import widgets.onItemSelected
import clipboard.ClipboardHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calletro.identityservice.UUIDUtil
import com.calletro.plugin.xray.XRayPlugin
import com.calletro.plugin.xray.ui.LogActivity
import com.calletro.xray.core.LogLevel

class SettingsLoggingFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() : SettingsLoggingFragment {
            return SettingsLoggingFragment()
        }

        /**
         * Shared read-modify-save step for every control listener: the lambda changes a single
         * field and the whole settings object is then saved in one call.
         */
        private fun updateSettings(plugin: XRayPlugin, settingsUpdater: (LogSettings) -> Unit) {
            val settings = plugin.logSettings
            settingsUpdater(settings)
            plugin.saveSettings(settings)
        }

        private fun normalizeUrl(str: String) : String {
            if (str.startsWith("ws")) {
                return str
            }

            var result = str
            if (!result.startsWith("https://") && !result.startsWith("http://")) {
                result = "http://$result"
            }

            if (!result.endsWith("/")) {
                result += "/"
            }

            return result
        }

        // Positions past the last log level stand for the "off" entry
        private fun toLogLevelValue(position: Int) : LogLevelValue {
            // With N log levels, position 0 gives the first LogLevel and position N, the "off"
            // row, gives LogLevelValue() with no level.
            return if (LogLevel.values().size > position) {
                LogLevelValue(LogLevel.values()[position])
            } else {
                LogLevelValue()
            }
        }

        private fun Spinner.setupLoggingLevelSpinner(selectedLevel: LogLevelValue?, onLevelSelected: (position: Int) -> Unit) {
            // All log levels followed by an "off" entry
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
               LogLevel.values().map { it.name } + "off")

            // The stored level's numeric level is used as the row index, so that number must match
            // the enum order. A null settings value and a null level both select the "off" row at
            // index LogLevel.values().size.
            selectedLevel?.apply {
                this.level?.let {
                    setSelection(it.level)
                } ?: setSelection(LogLevel.values().size)
            } ?: setSelection(LogLevel.values().size)

            // The listener is attached only in a posted runnable, after the setSelection calls
            // above, so the initial selection is made before any listener exists.
            this.post {
                onItemSelected { position ->
                    onLevelSelected(position)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.xray_fragment_settings_logging, container, false)

        rootView.setTag(R.id.fragment_title_tag, "Logging")

        XRayPlugin.getInstance()?.let { plugin ->
            val settings = plugin.logSettings

            val switchNotification = rootView.findViewById<SwitchCompat>(R.id.switchNotification)
            // The comparison with true is needed because the setting is nullable; null shows the
            // switch as off, as it does for the other switches below.
            switchNotification.isChecked = settings.notificationEnabled == true
            switchNotification.setOnCheckedChangeListener {  _, isChecked ->
                updateSettings(plugin) { it.notificationEnabled = isChecked }
            }

            val switchCrashReporting = rootView.findViewById<SwitchCompat>(R.id.switchCrashReporting)
            switchCrashReporting.isChecked = settings.crashReporting == true
            switchCrashReporting.setOnCheckedChangeListener {  _, isChecked ->
                updateSettings(plugin) { it.crashReporting = isChecked }
            }

            val switchShortcutEnabled = rootView.findViewById<SwitchCompat>(R.id.switchShortcut)
            switchShortcutEnabled.isChecked = settings.shortcutEnabled == true
            switchShortcutEnabled.setOnCheckedChangeListener {  _, isChecked ->
                updateSettings(plugin) { it.shortcutEnabled = isChecked }
            }

            // Each spinner writes only its own level field. The position goes through
            // toLogLevelValue, so choosing "off" stores an empty LogLevelValue rather than a
            // level.
            rootView.findViewById<Spinner>(R.id.cbAdbLogLevel).setupLoggingLevelSpinner(settings.adbLogLevel) { position -> updateSettings(plugin) { it.adbLogLevel = toLogLevelValue(position) } }
            rootView.findViewById<Spinner>(R.id.cbMemoryLogLevel).setupLoggingLevelSpinner(settings.memoryLogLevel) { position -> updateSettings(plugin) { it.memoryLogLevel = toLogLevelValue(position) } }
            rootView.findViewById<Spinner>(R.id.cbFileLogLevel).setupLoggingLevelSpinner(settings.fileLogLevel) { position -> updateSettings(plugin) { it.fileLogLevel = toLogLevelValue(position) } }
            rootView.findViewById<Spinner>(R.id.cbReactLogLevel).setupLoggingLevelSpinner(settings.reactLogLevel) { position -> updateSettings(plugin) { it.reactLogLevel = toLogLevelValue(position) } }

            val reactNativeDebugLogging = rootView.findViewById<SwitchCompat>(R.id.switchReactNativeDebugLogging)
            reactNativeDebugLogging.isChecked = settings.reactDebugLogging == true
            reactNativeDebugLogging.setOnCheckedChangeListener {  _, isChecked ->
                updateSettings(plugin) { it.reactDebugLogging = isChecked}
            }

            // Shows the UUID from UUIDUtil. Tapping it copies the UUID to the clipboard under the
            // label "UUID" and shows a confirmation toast.
            val remoteLogView = rootView.findViewById<ViewGroup>(R.id.cnt_remoteLog).findViewById<TextView>(R.id.lbl_uuid)
            remoteLogView.text = UUIDUtil.getUUID()
            remoteLogView.setOnClickListener {
                ClipboardHelper.copy(remoteLogView.context, UUIDUtil.getUUID(), "UUID")
                Toast.makeText(remoteLogView.context, R.string.msg_uuid_copied, Toast.LENGTH_LONG).show()
            }

            val btnRemoteLog = rootView.findViewById<Button>(R.id.btnRemoteLog)
            btnRemoteLog.setOnClickListener {
                toggleRemoteLog(plugin)
            }
            // The label is set here from the settings read at creation; the observer below updates
            // it whenever settingsLiveData emits.
            updateRemoteLogButton(btnRemoteLog, settings)

            // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed
            // rather than touching a detached button.
            plugin.settingsLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                updateRemoteLogButton(btnRemoteLog, it)
            })

            val btnIPLog = rootView.findViewById<Button>(R.id.btnIPLog)
            updateIpLogButton(btnIPLog, settings)
            btnIPLog.setOnClickListener {
                showTargetIpDialog(plugin)
            }
            plugin.settingsLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                updateIpLogButton(btnIPLog, it)
            })
        }

        return rootView
    }

    /**
     * With no remoteLogId, asks for a PIN and passes any non-empty value to
     * LogActivity.connectRemote; if the host activity is another type, nothing happens. With an id
     * present, clears both id and key and saves them together.
     */
    private fun toggleRemoteLog(plugin: XRayPlugin) {
        val settings = plugin.logSettings
        val remoteLogId = settings.remoteLogId
        if (remoteLogId.isNullOrEmpty()) {
            val activity = requireActivity()
            val input = EditText(activity)
            AlertDialog.Builder(activity).setView(input).setTitle("PIN")
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val value = input.text.toString()
                        if (value.isNotEmpty()) {
                            (activity as? LogActivity)?.connectRemote(value)
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
        } else {
            settings.remoteLogId = null
            settings.remoteLogKey = null
            plugin.saveSettings(settings)
        }
    }

    /**
     * The dialog is prefilled with the current target. The neutral button clears the target. OK
     * saves the normalized input only when the raw text differs from the stored value, so pressing
     * OK without editing saves nothing.
     */
    private fun showTargetIpDialog(plugin: XRayPlugin) {
        val settings = plugin.logSettings
        val input = EditText(requireActivity())
        input.setText(settings.ipLogTarget)
        AlertDialog.Builder(requireActivity()).setView(input).setTitle(R.string.dlg_xray_remote_target_ip_title)
                .setNeutralButton(R.string.btn_xray_remote_logz_disable) { _, _ ->
                    settings.ipLogTarget = null
                    plugin.saveSettings(settings)
                }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val newUrl = input.text.toString()
                    if (newUrl != settings.ipLogTarget) {
                        settings.ipLogTarget = normalizeUrl(newUrl)
                        plugin.saveSettings(settings)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /**
     * While a remoteLogId is set, the button offers to disable remote logging; otherwise it shows
     * the disabled-state label.
     */
    private fun updateRemoteLogButton(button: Button, settings: LogSettings) {
        if (settings.remoteLogId.isNullOrEmpty()) {
            button.text = getString(R.string.btn_xray_remote_zapp_disabled)
        } else {
            button.text = getString(R.string.btn_xray_remote_logz_disable)
        }
    }

    /**
     * When a target is set, the button shows the target itself, so it also displays where IP logs
     * go.
     */
    private fun updateIpLogButton(button: Button, newSettings: LogSettings) {
        if (newSettings.ipLogTarget.isNullOrEmpty()) {
            button.text = getString(R.string.btn_xray_remote_zapp_disabled)
        } else {
            button.text = newSettings.ipLogTarget
        }
    }
}
