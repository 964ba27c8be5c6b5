package com.calletro.start

import com.calletro.dataserver.DataServer
import com.calletro.dataserver.RemoteLogServers
import com.calletro.zapp.model.APAppMetaData
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Paths
import kotlin.system.exitProcess

/**
 * The start command: runs the app under Robolectric from its launcher, with its data served by
 * the local data server and the remote log servers standing by, prints what the screen shows and
 * writes a PNG of it, then plays the JavaScript side from the calls file named by the "calls"
 * property.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Android log output goes to the same stream as the printed screen.
        ShadowLog.stream = System.out
        val calls = System.getProperty("calls")?.let(::File)
        calls?.let(CallsPlayer::presets)
        Launcher.initialize()
        // Before launch, so the launcher's first data load finds the server.
        DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
        RemoteLogServers.start(Paths.get("stubs/remote-log/pins.txt"))
        val launcher = Launcher.launch()
        // A timeout is only reported; the screen is printed either way.
        if (!Launcher.awaitLoaded(launcher.get())) println("the app data did not load in time")
        Screen.print(launcher.get(), File("target/start/launcher.png"))
        calls?.let { CallsPlayer(launcher).play(it) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit code 0 only when the test passed, 1 otherwise.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
