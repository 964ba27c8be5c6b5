/*
 * Writes text or a copied file into a Downloads location and returns a string naming where it
 * went. On API 29 and above, content goes through MediaStore into the shared Downloads collection.
 * Below that, it is written into the app's own external Downloads directory.
 */
package app.format

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException

object DownloadWriter {
    @Throws(IOException::class)
    fun saveToDownloads(context: Context, file: File, target: String, mime: String): String {
        // The Q+ branch reads the whole file as UTF-8 text, so it suits text files only.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val text = file.readText()
            writeToMediaStore(context, text, target, mime)
        } else {
            val targetDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val targetFile = File(targetDir, target)
            // With overwrite false, copyTo throws if a file of that name already exists.
            file.copyTo(targetFile, overwrite = false).toString()
        }
    }

    fun saveText(context: Context, text: String, name: String, mime: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeToMediaStore(context, text, name, mime)
        } else {
            writeToLegacyFile(context, name, text)
        }
    }

    private fun writeToMediaStore(context: Context, text: String, name: String, mime: String): String {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // IS_PENDING keeps the new item hidden from other apps until the bytes are written and
            // the flag is cleared.
            put(MediaStore.MediaColumns.IS_PENDING, true)
        }
        val resolver = context.contentResolver
        val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val uri = resolver.insert(collection, contentValues)
            ?: throw IOException("Failed to access storage")
        resolver.openOutputStream(uri)!!.use { output ->
            output.write(text.toByteArray(Charsets.UTF_8))
            // The flag is cleared only inside use, after write succeeds; a failed write skips this
            // update.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, false)
            resolver.update(uri, contentValues, null, null)
        }
        return uri.toString().replaceAfterLast("/", name)
    }

    private fun writeToLegacyFile(context: Context, name: String, text: String): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val output = File(dir, name)
        output.writeText(text)
        return output.toString()
    }
}
