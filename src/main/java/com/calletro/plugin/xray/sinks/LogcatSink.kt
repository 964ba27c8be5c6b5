package com.calletro.plugin.xray.sinks

import android.util.Log

import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink

/**
 * Writes events to logcat (adb), tagged with their category.
 */
class LogcatSink : ISink {
    override fun log(event: Event) {
        val text = listOfNotNull(event.message, event.data, event.exception?.let { Log.getStackTraceString(it) })
        // Priority is Log.VERBOSE plus the event level. For example, level 1 gives 3, Log.DEBUG.
        // Null parts are left out of the text.
        Log.println(Log.VERBOSE + event.level, event.category, text.joinToString(" "))
    }
}
