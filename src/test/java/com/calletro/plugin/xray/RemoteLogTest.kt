package com.calletro.plugin.xray

import com.calletro.dataserver.DataServer
import com.calletro.dataserver.RemoteLogServers
import com.calletro.plugin.xray.ui.LogActivity
import com.calletro.start.CallsPlayer
import com.calletro.start.Launcher
import com.calletro.zapp.model.APAppMetaData
import com.facebook.react.common.JavascriptException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class RemoteLogTest {
    /**
     * The servers are started for each test and stopped after it.
     */
    private val servers = RemoteLogServers.start(Paths.get("stubs/remote-log/pins.txt"))
    /**
     * Every test must assign this, since stopServers stops it unconditionally.
     */
    private lateinit var data: DataServer

    @After
    fun stopServers() {
        servers.stop()
        data.stop()
    }

    /** A start of the launcher: the plugin list loads, and the xray plugin starts again with it. */
    private fun start() = XRayPlugin.getInstance().let { earlier ->
        Launcher.launch().get().also { assertTrue(Launcher.awaitLoaded(it)); assertNotSame(earlier, XRayPlugin.getInstance()) }
    }

    @Test
    fun aJavaScriptCrashIsReportedWithTheRemoteLogKeyThatAPinActivates() {
        Launcher.initialize()
        data = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
        val launcher = start()
        val plugin = XRayPlugin.getInstance()!!
        // Crash reporting is turned on before the exception, so the crash sink writes the report.
        plugin.saveSettings(plugin.logSettings.apply { crashReporting = true })

        // JavaScript throws: React Native hands the error to the launcher's handler, and the crash sink saves it.
        CallsPlayer.findRoot(launcher.window.decorView)!!.reactInstanceManager.currentReactContext!!
            .handleException(JavascriptException("TypeError: boom"))
        val report = File(app.filesDir, "js_crash_report.json")
        assertEquals("TypeError: boom", JSONObject(report.readText()).getString("message"))
        // Without a remote log key, the next start keeps it.
        start()
        // The report is kept while no remote log key is set.
        assertTrue(report.exists())

        val log = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // The stub servers answer this pin with HTTP 404, which leaves the key unset.
        log.connectRemote("000000")
        // The answer arrives asynchronously and is shown as a toast.
        assertTrue(Launcher.runUntil(10_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Remote log not connected: HTTP 404", ShadowToast.getTextOfLatestToast())
        assertNull(XRayPlugin.getInstance()!!.logSettings.remoteLogKey)
        log.connectRemote("482913")
        // This pin is accepted, and its key is stored in the log settings.
        assertTrue(Launcher.runUntil(10_000) { XRayPlugin.getInstance()!!.logSettings.remoteLogKey != null })

        // The next start sends it to Logz.io with the bucket's token (the listener takes no other), and deletes it.
        start()
        // Sending and deleting happen after the start, so both are awaited for up to 10 seconds.
        assertTrue(Launcher.runUntil(10_000) { servers.logzIoDocuments.isNotEmpty() && !report.exists() })
        assertEquals("TypeError: boom", JSONObject(servers.logzIoDocuments.single()).getString("message"))
    }
}
