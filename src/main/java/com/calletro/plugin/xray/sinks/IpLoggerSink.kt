/*
 * Batches events logged to this sink and posts them to a remote batch logger from a dedicated
 * handler thread. log queues each event under the list's lock. When the queue goes from empty to
 * one event, it schedules flushTask one second later. sendBatch takes a snapshot of the queue,
 * clears it and posts synchronously on that worker thread. A failed batch is logged and dropped,
 * not queued again.
 */
package com.calletro.plugin.xray.sinks

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.calletro.plugin.xray.remoteprovision.IIPLogger
import com.calletro.util.OSUtil
import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.OkHttpClient

class IpLoggerSink(url: String, private val instanceId: String, token: String? = null) :
    ISink {
    private val packageName = OSUtil.getPackageName()
    private val handler: Handler
    private val pendingEvents = mutableListOf<Event>()
    /**
     * This single Runnable is reused for every scheduled flush.
     */
    private val flushTask = Runnable { sendBatch() }
    private var remoteLogger: IIPLogger

    init {
        val sinkThread = HandlerThread("IPLogger Sink Worker").apply { start() }
        handler = Handler(sinkThread.looper)
        // Makes sure the base URL ends in a slash, appending one when it does not.
        remoteLogger = if (url.endsWith("/")) createLogger(url, token) else createLogger(
            "$url/",
            token
        )
    }

    /**
     * This runs on the handler thread. Copying and clearing under the lock means events logged
     * during the network call start a new batch with its own timer.
     */
    private fun sendBatch() {
        val events = synchronized(pendingEvents) {
            // This return leaves sendBatch entirely, so an empty queue makes no request.
            if (pendingEvents.isEmpty()) return
            pendingEvents.toMutableList().also { pendingEvents.clear() }
        }
        try {
            // execute blocks, which only stalls the sink's own worker thread.
            val response = remoteLogger.logBatch(events).execute()
            if (!response.isSuccessful)
                Log.e("IPLoggerSink", "Send failed: ${response.code()}: ${response.message()}")

        } catch (e: Exception) {
            Log.e("IPLoggerSink", "Send failed", e)
        }
    }

    /**
     * For example, events at 0 s and 0.4 s go out together at 1 s, while an event at 1.2 s finds
     * the queue empty again and starts a timer that fires at 2.2 s.
     */
    override fun log(event: Event) {

        synchronized(pendingEvents) {
            pendingEvents.add(event)
            // The first event of a batch starts the one-second timer, so a batch is sent a second
            // after its first event.
            if (pendingEvents.size == 1) handler.postDelayed(flushTask, 1000)
        }
    }

    companion object {

        /**
         * Each sink builds its own OkHttpClient and uses Gson to write the request body.
         */
        private fun createLogger(baseUrl: String, token: String?): IIPLogger {

            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(OkHttpClient().newBuilder().build())
                .build()
                .create(IIPLogger::class.java)
        }

    }

}
