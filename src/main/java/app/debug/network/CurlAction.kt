package app.debug.network

import clipboard.ClipboardHelper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.calletro.xray.core.Event
import com.calletro.xray.ui.fragments.EventLogFragment
import java.lang.ref.WeakReference

class CurlAction(private val context: WeakReference<FragmentActivity>) :
    EventLogFragment.EventAction {

    override fun apply(event: Event) {
        val data = event.data ?: return
        val url = data["url"]?.toString()
        val body = data["requestBody"]?.toString()
        val method = data["method"]

        // Header values are lists, so one header with two values yields two -H flags with the same
        // name. A map of any other shape gives no flags.
        val arguments = data["requestHeaders"]?.let {
            val all = mutableListOf<Pair<Any?, String>>()
            (it as? Map<*, List<String>>)?.forEach { header ->
                header.value.forEach { v ->
                    all.add(header.key to v)
                }
            }
            all.joinToString(" ") { v -> "-H '${v.first}: ${v.second}'" }
        } ?: ""


        // An empty or absent body adds no -d flag. A single quote inside the body ends the shell
        // quoting, is escaped and starts it again.
        val dataParam = if (body.isNullOrEmpty()) "" else "-d '${body.replace("'", "'\\''")}'"
        // A missing method or URL shows up as the text "null" in the command; the URL is quoted
        // for the shell.
        val curl = "curl -X $method '$url' $arguments $dataParam"
        context.get()?.let {
            AlertDialog.Builder(it).setTitle("CURL")
                .setMessage(curl)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.copy) { _, _ ->
                    ClipboardHelper.copy(it, curl, "cURL")
                }
                .show()
        }
    }

    override fun name() = "CURL"

    override fun isApplicable(event: Event) =
        event.category.contains("NetworkRequestLogger")
}
