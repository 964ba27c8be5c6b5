package com.calletro.dataserver

import com.calletro.start.Launcher
import com.calletro.zapp.model.APAppMetaData
import org.junit.rules.ExternalResource
import java.io.File

/**
 * The app's start (SDKInitializer), with stubs/data-server served at the app's data host (its
 * s3_hostname) for one test.
 */
class DataServerRule : ExternalResource() {
    lateinit var server: DataServer

    override fun before() {
        // The app starts first; the server then serves at the data host it reports.
        Launcher.initialize()
        server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
    }

    override fun after() = server.stop()
}
