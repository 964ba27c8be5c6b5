/*
 * Prints the Activity's class name, marked when in picture-in-picture mode, then walks its decor
 * view tree depth first, one line per visible view, and last draws that decor view into a bitmap
 * saved as a PNG. Each tree level adds two spaces of indent.
 */
package com.calletro.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/**
 * What an Activity shows: its visible views as an indented list, and a PNG of its window.
 */
object Screen {
    fun print(activity: Activity, png: File) {
        println("screen ${activity.javaClass.name}${if (activity.isInPictureInPictureMode) " (picture-in-picture)" else ""}")
        val root = activity.window.decorView
        describe(root, 1)
        png.parentFile?.mkdirs()
        // Each size is raised to at least 1, because createBitmap rejects a zero width or height,
        // which a window not yet laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: $png)")
    }

    fun describe(view: View, depth: Int) {
        // Returning here also skips the whole subtree of a hidden or gone view.
        if (view.visibility != View.VISIBLE) return
        // An id with no resource entry, such as a generated one, makes the lookup throw, so it
        // prints no name.
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1)
    }
}
