/*
 * Robolectric test of BitlyRouterActivity with the plugin configured for one supported domain. A
 * VIEW intent on a known short link must start MainActivity on the expanded app URL, and an
 * unknown link must start nothing. The router finishes in both cases.
 */
package com.calletro.deeplink.bitly

import android.content.Intent
import android.net.Uri
import com.calletro.plugin_manager.PluginManager
import com.calletro.ui.MainActivity
import com.calletro.util.AppContext
import com.calletro.util.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BitlyRouterActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.set(app)
        AppData.loadProperties(app)
        // The test links use the host named in supported_domains.
        PluginManager.getInstance().configurationsJson = """[{"plugin":{"identifier":"zapp-universal-links-bitly","name":"Bitly",
            "type":"general","api":{"class_name":"com.calletro.deeplink.bitly.BitlyHandler"}},
            "configuration_json":{"app_id":"calletro-links","supported_domains":"links.calletro.example"}}]"""
    }

    /** The router as the link's VIEW intent opens it (the links are those of stubs/bitly/links.txt). */
    private fun open(link: String) = Robolectric.buildActivity(BitlyRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun shortLinkOpensTheAppOnItsExpandedUrlAndAnUnknownOneClosesTheRouter() {
        val router = open("https://links.calletro.example/home")
        // nextStartedActivity takes the started intent off the queue, so the later check sees only
        // what the unknown link started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("calletro://present?rivers_configuration_id=home", started.dataString)
        // Resolving the intent through the package manager checks that it reaches MainActivity,
        // not just that its data is right.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        assertTrue(router.isFinishing)

        val unknown = open("https://links.calletro.example/nothing")
        // Null means nothing was started for a link with no expansion.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(unknown.isFinishing)
    }
}
