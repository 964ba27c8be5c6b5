/*
 * Records the time between logged events as CSV rows in profile.csv and echoes a shortened form of
 * each row to Logcat. log runs on the caller's thread and measures three gaps: since the sink was
 * created, since the previous event from any thread, and since the same thread's previous event.
 * The file write itself is posted to a dedicated HandlerThread, so callers do not wait on disk
 * I/O. close stops that thread once its queue drains and then closes the stream, and log drops
 * events after that.
 */
package com.calletro.plugin.xray.sinks

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.calletro.util.AppContext
import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class TimingSink : ISink, Closeable {
    companion object {
        private val profileFile by lazy { File(AppContext.get().getExternalFilesDir(null), "profile.csv") }
        fun getLogFile(): File = profileFile

        private fun writeLine(sink: TimingSink, msg: String) {
            // The row is flushed right after it is written, so the file stays complete up to the
            // last row even if the process dies. An IOException loses only that row.
            synchronized(sink.fileStream) {
                try {
                    sink.fileStream.write(msg.toByteArray())
                    sink.fileStream.flush()
                } catch (e: IOException) {
                    Log.e("TimingSink", "Failed to write to file", e)
                }
            }
        }
    }

    private var fileStream: FileOutputStream
    private val handler: Handler

    /**
     * Read and written by every logging thread without a lock, so two threads logging at once may
     * both measure from the same previous time.
     */
    @Volatile
    private var lastLogTime: Long
    private val threadLastTimes: ConcurrentHashMap<Long, Long>
    private val startTimeMillis: Long

    init {
        // Opening without append empties any earlier profile.csv, so each sink starts a fresh file
        // with its own header.
        fileStream = FileOutputStream(getLogFile())

        val handlerThread = HandlerThread("TimingSink").apply { start() }
        handler = Handler(handlerThread.looper)
        // The header is written on the constructing thread, before any row can be posted; its
        // columns match the order used in log.
        fileStream.write("time,total diff,thread id,thread name,thread diff,category,subsystem,message\n".toByteArray())

        lastLogTime = System.currentTimeMillis()
        threadLastTimes = ConcurrentHashMap()
        startTimeMillis = System.currentTimeMillis()
    }

    override fun close() {
        // The writer thread ends once the rows already queued are written; the stream closes
        // after them.
        handler.looper.quitSafely()
        handler.looper.thread.join()
        fileStream.close()
    }

    protected fun finalize() {
        close()
    }

    override fun log(event: Event) {
        val handlerThread = handler.looper.thread
        // Once close has ended the writer thread, events are dropped instead of being posted to a
        // looper that has quit.
        if (!handlerThread.isAlive) return

        val now = System.currentTimeMillis()
        val current = Thread.currentThread()
        // put returns this thread's previous time. A thread's first event has none, so it falls
        // back to the last event from any thread. For example, with the sink created at 1000 and
        // thread A logging at 1200, thread B's first event at 1250 gets a thread diff of 50.
        val lastLog = threadLastTimes.put(current.id, now) ?: lastLogTime

        Log.e("TimingSink","s ${now-startTimeMillis} a ${now - lastLogTime} t ${current.id}(${current.name}) ${now-lastLog} | ${event.category} | ${event.subsystem} | ${event.message.take(45)}")

        // CSV row; quotes inside the message are doubled for escaping
        val msg = "${now - startTimeMillis},${now - lastLogTime},${current.id},${current.name},${now - lastLog},${event.category},${event.subsystem},\"${event.message.take(128).replace("\"", "\"\"")}\"\n"
        handler.post {
            writeLine(this, msg)
        }

        // Updated after posting, so the next event's total diff is measured from this one.
        lastLogTime = now
    }
}
