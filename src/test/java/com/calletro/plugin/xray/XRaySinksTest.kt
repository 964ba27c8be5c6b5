/*
 * Checks the xray sinks. Once settings are saved, log calls reach a JSON-lines file, a timing CSV
 * and a JavaScript crash report. The IP logger posts batched events to a local server.
 */
package com.calletro.plugin.xray

import android.os.Handler
import com.calletro.plugin.xray.sinks.TimingSink
import com.calletro.util.APLogger
import com.calletro.xray.core.LogLevel
import com.facebook.react.common.JavascriptException
import config.LogLevelValue
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class XRaySinksTest {

    // Event deliveries left queued on the main looper would be dropped with it.
    @After
    fun deliverPendingEvents() = idle()

    private fun File.waitForText(text: String): String {
        // Polls up to 50 times at 100 ms intervals, about five seconds. It then returns whatever
        // text exists, or an empty string if there is no file.
        repeat(50) { if (exists() && readText().contains(text)) return readText(); Thread.sleep(100) }
        return if (exists()) readText() else ""
    }

    @Test
    fun sinksWriteTheirFiles() {
        val plugin = startXRay()
        plugin.saveSettings(plugin.logSettings.apply {
            timingLogging = true
            crashReporting = true
            fileLogLevel = LogLevelValue(LogLevel.info)
        })

        APLogger.debug("Test", "not in the file")
        APLogger.info("Test", "logged")
        APLogger.error("QuickBrickManager", "JS error", JavascriptException("boom"))

        // Each line is one JSON object. The debug message falls below the info file level.
        val log = File(app.getExternalFilesDir(null), "xray.log").readLines().map { JSONObject(it) }
        assertEquals(listOf("logged", "JS error"), log.map { it.getString("message") })
        assertEquals("QuickBrickManager", log[1].getString("category"))
        // The wait allows the timing file to be written later; its text starts with a CSV header.
        assertTrue(TimingSink.getLogFile().waitForText("logged").startsWith("time,total diff,"))
        val report = JSONObject(File(app.filesDir, "js_crash_report.json").readText())
        assertEquals("boom", report.getString("message"))
        // The report carries recent events, and "logged" sits at index 1.
        assertEquals("logged", report.getJSONArray("events").getString(1))
    }

    @Test
    fun ipLoggerSendsEventsToTheTarget() {
        val plugin = startXRay()
        LocalServer().use { server ->
            plugin.saveSettings(plugin.logSettings.apply { ipLogTarget = server.url.trimEnd('/') })

            // The sink sends a second after the first event of a batch, from its own thread, also
            // while more events keep coming.
            APLogger.warn("Test", "sent")
            // Two 600 ms steps put the clock 1.2 s past the first event, beyond the one-second
            // delay. The second event arrives in between.
            ShadowSystemClock.advanceBy(Duration.ofMillis(600))
            APLogger.warn("Test", "sent too")
            ShadowSystemClock.advanceBy(Duration.ofMillis(600))
            // Posts an empty task to each looper on the sink's worker thread, found by its name,
            // so that it runs and handles what the advanced clock has made due.
            ShadowLooper.getAllLoopers().filter { it.thread.name == "IPLogger Sink Worker" }.forEach { Handler(it).post {} }

            // Waits up to five seconds; a null result fails through !!.
            val request = server.nextRequest()!!
            assertTrue(request, request.startsWith("POST /postBatchEvents ["))
            assertTrue(request, request.contains("\"message\":\"sent\""))
            // Both events went out in one POST batch.
            assertTrue(request, request.contains("\"message\":\"sent too\""))
        }
    }
}
