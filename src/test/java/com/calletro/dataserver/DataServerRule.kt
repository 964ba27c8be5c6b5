package com.calletro.dataserver

import com.calletro.di.component.ComponentProvider
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.LocaleUtil
import com.calletro.zapp.model.APAppMetaData
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The app's start as SDKInitializer makes it (properties, storage, session, the DI's HTTP client),
 * with stubs/data-server served at the app's data host (its s3_hostname) for one test.
 */
class DataServerRule : ExternalResource() {
    lateinit var server: DataServer

    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        AppData.loadProperties(app)
        LocalStorage.init(SharedPreferencesRepository(app), SecureSharedPreferencesRepository(app))
        LocaleUtil.initialize()
        SessionStorage.init(app)
        ComponentProvider.getInstance()
        server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
    }

    override fun after() = server.stop()
}
