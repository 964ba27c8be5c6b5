/*
 * Starts the whole app under Robolectric against a stub data server, then checks what the start
 * leaves behind. It checks the application context, the app data and the session values, the
 * loaded plugins, the hidden preloader and the React Native root with its module name, context and
 * native modules. It also checks the advertising id that a plugin stores once the app is running.
 */
package com.calletro.ui

import android.provider.Settings
import android.view.View
import com.calletro.R
import com.calletro.dataserver.DataServer
import com.calletro.plugin.calendarmanager.reactnative.CalendarManagerBridge
import com.calletro.plugin_manager.PluginManager
import com.calletro.session.SessionStorage
import com.calletro.start.CallsPlayer
import com.calletro.start.Launcher
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.zapp.model.APAppMetaData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherHostsReactNativeOnceSdkInitializerRanAndDataLoaded() {
        Launcher.initialize()
        // The server answers from the files under stubs/data-server at the app's base host, so the
        // launch loads its data from these files.
        val server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
        val activity = Launcher.launch().get()

        assertEquals(activity.application, AppContext.get())
        assertEquals("1.0.0", AppData.getProperty("zapp_app_version"))
        assertEquals("android", SessionStorage.get(SessionStorage.PLATFORM))

        // The checks below on the theme plugin, the preloader and the React root only hold after
        // loading, so this must come first.
        assertTrue(Launcher.awaitLoaded(activity))
        // The server is stopped once loading is done; the checks after this read only what was
        // already loaded.
        server.stop()
        assertNotNull(PluginManager.getInstance().getPlugin("default_theme"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.preloader)!!.visibility)
        // findRoot searches the decor view depth-first and returns the first ReactRootView; the !!
        // fails the test when there is none.
        val root = CallsPlayer.findRoot(activity.window.decorView)!!
        assertEquals("Calletro", root.jsModuleName)
        assertNotNull(root.reactInstanceManager.currentReactContext)
        // The served advertising id plugin collects: it stores the device's id that Google Play services gives.
        assertTrue(Launcher.runUntil(10_000) { SessionStorage.get("advertisingIdentifier") != null })
        // The stored id must equal the device's secure setting advertising_id as Robolectric
        // reports it.
        assertEquals(Settings.Secure.getString(activity.contentResolver, "advertising_id"), SessionStorage.get("advertisingIdentifier"))
        assertTrue(root.reactInstanceManager.currentReactContext!!.getNativeModule("CalendarManager") is CalendarManagerBridge)
    }
}
