package com.calletro.plugin.xray.sinks

import app.format.formatJSON

import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink

import java.io.File

/**
 * Appends each event to a file, one JSON line each.
 */
class FileSink(private val file: File) : ISink {
    override fun log(event: Event) {
        // A lock per sink, so lines from several threads never interleave. appendText opens and
        // closes the file on each event.
        synchronized(this) {
            file.appendText("${event.formatJSON()}\n")
        }
    }
}
