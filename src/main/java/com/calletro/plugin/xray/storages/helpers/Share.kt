/*
 * Hands a JSON string to the user by copying it to the clipboard or saving it as a timestamped
 * .json file, with a toast to confirm each action.
 */
package com.calletro.plugin.xray.storages.helpers

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import clipboard.ClipboardHelper
import files.FileSaver
import java.util.Date

internal object Share {
    /**
     * Built on first use, with pretty printing on and HTML escaping off, so characters such as <
     * and & stay literal.
     */
    private val gsonLazy = lazy { GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create() }

    val gson: Gson
        get() = gsonLazy.value

    fun copyToClipboard(context: Context, json: String) {
        ClipboardHelper.copyText(context, json, "storages")
        Toast.makeText(context, "Data was copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    fun saveToFile(context: Context, json: String) {
        // The file name embeds the current time in milliseconds, and the toast shows whatever path
        // FileSaver returns.
        val path = FileSaver.save(
            context,
            json,
            "storages_${Date().time}.json",
            "application/json"
        )
        Toast.makeText(context, "File was saved to $path", Toast.LENGTH_LONG).show()
    }
}
