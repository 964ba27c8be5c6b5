/*
 * Keeps one lazily built Gson that pretty-prints without HTML escaping, and sends a JSON string to
 * the clipboard or a timestamped file, confirming each with a toast.
 */
package storage.transfer

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import files.FileSaver
import clipboard.ClipboardHelper

object JsonShare {
    private val gsonLazy = lazy { createGson() }

    private fun createGson() = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()

    val gson: Gson
        get() = gsonLazy.value

    fun copyToClipboard(context: Context, json: String) {
        ClipboardHelper.copy(context, json, "storages")

        Toast.makeText(context, "Data was copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    fun saveToFile(context: Context, json: String) {
        // The name embeds current epoch milliseconds, so saves at different milliseconds get
        // different names.
        val fileUrl = FileSaver.save(
            context,
            json,
            "storages_${Date().time}.json",
            "application/json"
        )

        Toast.makeText(context, "File was saved to $fileUrl", Toast.LENGTH_LONG).show()
    }
}
