/*
 * Adds a "CURL" action for network-request log events. It turns the event's url, method, headers
 * and body into a single curl command line, then shows the command in a dialog that can copy it to
 * the clipboard.
 */
package com.calletro.plugin.xray.network

import clipboard.ClipboardHelper

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.calletro.xray.core.Event
import com.calletro.xray.ui.fragments.EventLogFragment

import java.lang.ref.WeakReference

class EventActionCurl(val context: WeakReference<FragmentActivity>) : EventLogFragment.EventAction {
    override fun isApplicable(event: Event): Boolean {
        return event.category.contains("NetworkRequestLogger")
    }

    override fun name(): String {
        return "CURL"
    }

    override fun apply(event: Event) {
        // An event without data produces no dialog.
        val data = event.data ?: return

        val url = data["url"]?.toString()
        val body = data["requestBody"]?.toString()
        val method = data["method"]

        val headers = mutableListOf<Pair<String, String>>()
        (data["requestHeaders"] as? Map<String, Iterable<String>>)?.forEach {
            it.value.forEach {value ->
                headers.add(Pair(it.key, value))
            }
        }

        // For example, Accept with the values a and b gives "-H 'Accept: a' -H 'Accept: b'".
        val headersStr = if (headers.isEmpty()) "" else headers.joinToString(" ") {
            "-H '${it.first}: ${it.second}'"
        }

        // For example, the body it's becomes -d 'it'\''s'. An empty or null body adds no -d flag.
        val bodyStr = if (body.isNullOrEmpty()) "" else "-d '${body.replace("'", "'\\''")}'"

        // The URL and body are quoted for the shell; a single quote inside the body ends the
        // quoting, is escaped and starts it again.
        val curl = "curl -X $method '$url' $headersStr $bodyStr"

        // The dialog is skipped when the activity is no longer held.
        val activity = context.get()
        if (activity != null) {
            AlertDialog.Builder(activity)
                .setTitle("CURL")
                .setMessage(curl)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.copy) { di, i ->
                    ClipboardHelper.copy(activity, curl, "cURL")
                }
                .show()
        }
    }
}
