/*
 * Robolectric test of how CallsPlayer.castOptions picks the cast receiver application id. It takes
 * chromecast_app_id from the chromecast_action plugin when that is set, and a default otherwise.
 * setUp loads the app context and properties, and each case then swaps in its own PluginManager
 * configuration.
 */
package com.calletro.chromecastaction

import com.calletro.plugin_manager.PluginManager
import com.calletro.start.CallsPlayer
import com.calletro.util.AppContext
import com.calletro.util.AppData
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

    private fun receiverId() = CallsPlayer.castOptions(app).receiverApplicationId

    /**
     * Wraps one configuration_json in a single-plugin list in the form PluginManager reads.
     */
    private fun plugin(configuration: String) = """[{"plugin":{"identifier":"chromecast_action","name":"Chromecast","type":"general",
        "api":{"class_name":"com.calletro.chromecastaction.ChromecastActionPlugin"}},"configuration_json":$configuration}]"""

    @Test
    fun receiverIdComesFromTheChromecastPluginElseTheDefault() {
        PluginManager.getInstance().configurationsJson = plugin("""{"chromecast_app_id":"5E81F6DB"}""")
        assertEquals("5E81F6DB", receiverId())

        // An empty id counts as unset, as does having no plugin at all, and both give the same
        // default.
        PluginManager.getInstance().configurationsJson = plugin("""{"chromecast_app_id":""}""")
        assertEquals("CC1AD845", receiverId())
        PluginManager.getInstance().configurationsJson = "[]"
        assertEquals("CC1AD845", receiverId())
    }
}
