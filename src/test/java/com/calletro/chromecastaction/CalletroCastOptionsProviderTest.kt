package com.calletro.chromecastaction

import android.content.pm.PackageManager
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.google.android.gms.cast.framework.OptionsProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalletroCastOptionsProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.set(app)
        AppData.loadProperties(app)
    }

    /** The receiver id of the options provider that the manifest names, as the Cast framework reads it. */
    private fun receiverId(): String {
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val provider = Class.forName(metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))
            .getDeclaredConstructor().newInstance() as OptionsProvider
        return provider.getCastOptions(app).receiverApplicationId
    }

    private fun plugin(configuration: String) = """[{"plugin":{"identifier":"chromecast_action","name":"Chromecast","type":"general",
        "api":{"class_name":"com.calletro.chromecastaction.ChromecastActionPlugin"}},"configuration_json":$configuration}]"""

    @Test
    fun receiverIdComesFromTheChromecastPluginElseTheDefault() {
        PluginManager.getInstance().configurationsJson = plugin("""{"chromecast_app_id":"5E81F6DB"}""")
        assertEquals("5E81F6DB", receiverId())

        PluginManager.getInstance().configurationsJson = plugin("""{"chromecast_app_id":""}""")
        assertEquals("CC1AD845", receiverId())
        PluginManager.getInstance().configurationsJson = "[]"
        assertEquals("CC1AD845", receiverId())
    }
}
