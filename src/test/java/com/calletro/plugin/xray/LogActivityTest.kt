/*
 * Checks the xray log screen. Its in-memory list shows events from the chosen level up. An entry's
 * actions copy a logged HTTP request as a curl command. The notification that can be switched on
 * there opens the screen again. Each test starts the app with startXRay and drains the main looper
 * with idle so that events reach the list.
 */
package com.calletro.plugin.xray

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.calletro.R
import com.calletro.plugin.xray.ui.LogActivity
import com.calletro.util.APLogger
import com.calletro.xray.core.Event
import com.calletro.xray.core.LogLevel
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LogActivityTest {

    // Event deliveries left queued on the main looper would be dropped with it.
    @After
    fun deliverPendingEvents() = idle()

    /**
     * Opens the screen and drains the main looper so that pending events land in it.
     */
    private fun openLog(): LogActivity = Robolectric.buildActivity(LogActivity::class.java).setup().get().also { idle() }

    private fun LogActivity.events(): ListView =
        supportFragmentManager.findFragmentById(R.id.fragment_event_log)!!.requireView() as ListView

    /**
     * Reads every Event in the adapter, in list order.
     */
    private fun ListView.messages() = (0 until adapter.count).map { (adapter.getItem(it) as Event).message }

    @Test
    fun logScreenListsWhatTheAppLoggedFromTheLevelSetInLoggingSettings() {
        startXRay()
        val activity = openLog()

        // Selecting by ordinal relies on the spinner listing the levels in LogLevel order.
        activity.findViewById<Spinner>(R.id.cbMemoryLogLevel).setSelection(LogLevel.info.ordinal)
        idle()
        APLogger.debug("Test", "below the level")
        APLogger.info("Test", "at the level")
        APLogger.error("Test", "above the level", IllegalStateException())
        idle()

        // The filter drops the app's other log lines. The debug message is missing because it
        // falls below info.
        assertEquals(listOf("at the level", "above the level"), activity.events().messages().filter { it.endsWith("the level") })
        assertEquals(LogLevel.info, XRayPlugin.getInstance()!!.logSettings.memoryLogLevel!!.level)
    }

    @Test
    fun curlActionCopiesTheLoggedRequestAsCurlCommand() {
        startXRay()
        // The request completes and the server closes before the screen opens; only the url leaves
        // the block.
        val url = LocalServer().use { server ->
            val url = "${server.url}items?id=1&page=2"
            appHttpClient().newCall(Request.Builder().url(url).header("Accept", "text/plain").build()).execute().close()
            url
        }
        val list = openLog().events()

        // Opens the actions for the logged entry that begins "GET " plus the url.
        list.performItemClick(null, list.messages().indexOfFirst { it.startsWith("GET $url") }, 0)
        val actions = ShadowDialog.getLatestDialog() as AlertDialog
        // The first action leads to a dialog, and its positive button puts the command on the
        // clipboard.
        actions.listView.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The header name appears lowercased, and the command ends with a space.
        assertEquals("curl -X GET '$url' -H 'accept: text/plain' ", clip)
    }

    @Test
    fun notificationOpensTheLogScreen() {
        startXRay()
        openLog().findViewById<SwitchCompat>(R.id.switchNotification).performClick()

        // Turning the switch on posts exactly one notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        notification.contentIntent.send()
        idle()

        assertEquals(LogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
