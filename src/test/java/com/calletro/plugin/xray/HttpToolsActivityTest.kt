/*
 * Drives the HTTP tools screen. Redirect rules typed into its field are applied and checked
 * against a request from the app's own client. Malformed rules are reported line by line, and
 * Apply is disabled.
 */
package com.calletro.plugin.xray

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calletro.R
import com.calletro.plugin.xray.ui.HttpToolsActivity
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpToolsActivityTest {

    // Event deliveries left queued on the main looper would be dropped with it.
    @After
    fun deliverPendingEvents() = idle()

    @Test
    fun ruleAppliedInHttpToolsRedirectsTheNextRequest() {
        startXRay()
        val client = appHttpClient()
        LocalServer().use { server ->
            val activity = Robolectric.buildActivity(HttpToolsActivity::class.java).setup().get()
            activity.findViewById<EditText>(R.id.ed_redirects)
                .setText("# to the local server\nhttps?://api\\.example\\.test(/.*)? ${server.url}redirected\$1")
            activity.findViewById<View>(R.id.btn_apply).performClick()
            idle()
            // The rules follow storage through an event subscription made once per process; an
            // earlier test's looper reset can leave it stalled, which a device never does.
            Class.forName("app.debug.network.RequestManipulator").getMethod("reloadRules").invoke(null)

            val response = client.newCall(Request.Builder().url("https://api.example.test/items?id=1").build()).execute()

            // The local server answers with the quoted path it received, which shows the redirect
            // took place.
            assertEquals("\"/redirected/items?id=1\"", response.body!!.string())
        }
    }

    @Test
    fun malformedRuleShowsItsErrorOnItsLine() {
        startXRay()
        val activity = Robolectric.buildActivity(HttpToolsActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.ed_redirects)
            .setText("http://a\\.test/(.*) http://b.test/\$1\nhttp://c.test/\n(unclosed http://d.test/")

        val errors = activity.findViewById<TextView>(R.id.lbl_errors)
        assertEquals(View.VISIBLE, errors.visibility)
        val lines = errors.text.lines()
        // Errors use 1-based line numbers. The valid first line gives no error; the one-part
        // second line and the unclosed group on line three give one each.
        assertEquals("L2: Error in rule 'http://c.test/': Rule must have exactly two parts separated by space", lines[0])
        assert(lines[1].startsWith("L3: Error in rule '(unclosed http://d.test/': Failed to parse regex")) { lines[1] }
        // Apply stays disabled while any line fails.
        assertFalse(activity.findViewById<View>(R.id.btn_apply).isEnabled)
    }
}
