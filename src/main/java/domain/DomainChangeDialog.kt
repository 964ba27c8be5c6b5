/*
 * Builds a two-field dialog and, on OK, turns a host and a target server into a redirect rule
 * string passed to a callback.
 */
package domain

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

object DomainChangeDialog {
    /**
     * Asks for a host (prefilled with [host]) and the server to send its requests to, and hands
     * [onRule] the redirect rule ("pattern rewrite") that does it.
     */
    fun show(context: Context, onRule: (String) -> Unit, host: String?) {
        val from = EditText(context).apply {
            hint = "Host, e.g. api.example.com"
            setSingleLine(true)
            setText(host)
        }
        val to = EditText(context).apply {
            hint = "New server, e.g. http://10.0.2.2:8080"
            setSingleLine(true)
        }
        val fields = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(from)
            addView(to)
        }
        AlertDialog.Builder(context).setTitle("Change domain").setView(fields)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val source = from.text.toString().trim()
                val target = to.text.toString().trim().let { if (it.contains("://")) it else "http://$it" }
                if (source.isNotEmpty() && target != "http://") {
                    onRule("https?://${source.replace(".", "\\.")}(/.*)? $target\$1")
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
