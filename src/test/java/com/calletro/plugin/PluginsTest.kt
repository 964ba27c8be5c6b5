/*
 * Checks plugin loading from a JSON plugin configuration set on the PluginManager singleton.
 * Startup hooks run and plugins get instances. The advertising-id plugin stores or drops the id
 * depending on the tracking limit and its collection setting. A plugin's React package list yields
 * a working calendar module.
 */
package com.calletro.plugin

import android.app.Activity
import android.content.Intent
import android.provider.CalendarContract
import android.provider.Settings
import com.calletro.plugin.general.AdvertisingId
import com.calletro.plugin.calendarmanager.reactnative.CalendarManagerBridge
import com.calletro.plugin.login.oauth2.OAuthLoginPlugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.RecordingPromise
import com.calletro.reactnative.utils.ReactNativePackagesUtils
import com.calletro.session.SessionStorage
import com.calletro.start.Launcher
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyMap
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
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PluginsTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.set(application)
        AppData.loadProperties(application)
    }

    @Test
    fun pluginsAreCreatedAndStartupHooksRun() {
        // With the store set to amazon, the test supplies the id through these secure settings:
        // tracking is not limited and the id is "ad-1".
        AppData.setApplicationStore(AppData.ApplicationStore.amazon)
        Settings.Secure.putInt(application.contentResolver, "limit_ad_tracking", 0)
        Settings.Secure.putString(application.contentResolver, "advertising_id", "ad-1")
        val manager = PluginManager.getInstance()
        // The second advertising id plugin would remove the id, but it does not require startup execution.
        manager.configurationsJson = """[
            {"plugin": {"identifier": "adid", "type": "general", "api": {"class_name": "com.calletro.plugin.general.AdvertisingId",
             "require_startup_execution": "true"}}, "configuration_json": {"adid_collection_enabled": true}},
            {"plugin": {"identifier": "login", "type": "login", "api": {"class_name": "com.calletro.plugin.login.oauth2.OAuthLoginPlugin"}}},
            {"plugin": {"identifier": "adid-off", "type": "general", "api": {"class_name": "com.calletro.plugin.general.AdvertisingId"}},
             "configuration_json": {"adid_collection_enabled": false}}
        ]"""

        var finished = false
        // The callback only sets finished. The assertion right after it shows the callback ran
        // before executeHooks returned.
        manager.executeHooks(application, true) { finished = true }

        assertTrue(finished)
        // Only "adid" ran at startup, so its collection-enabled setting holds and "ad-1" stays
        // stored.
        assertEquals("ad-1", SessionStorage.get("advertisingIdentifier"))
        // The login plugin has no startup execution, yet it still gets an OAuthLoginPlugin
        // instance.
        assertTrue(manager.getInitiatedPlugin("login")!!.instance is OAuthLoginPlugin)
    }

    @Test
    fun advertisingIdIsStoredUnlessTrackingIsLimitedOrCollectionIsOff() {
        Launcher.initialize()
        val resolver = application.contentResolver
        // The lookup waits for Play services' answer, which comes through the main looper.
        fun lookUp() = thread { AdvertisingId().fetchFromPlayServices(application) }.let { Launcher.runUntil(10_000) { !it.isAlive } }

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)
        // With tracking limited, no id is stored.
        lookUp()
        assertNull(SessionStorage.get("advertisingIdentifier"))

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0)
        lookUp()
        // With tracking allowed, the stored id equals the device's advertising_id secure setting.
        assertEquals(Settings.Secure.getString(resolver, "advertising_id"), SessionStorage.get("advertisingIdentifier"))

        // With collection off, the startup hook removes the stored id.
        PluginManager.getInstance().configurationsJson = """[{"plugin": {"identifier": "adid", "type": "general",
            "api": {"class_name": "com.calletro.plugin.general.AdvertisingId", "require_startup_execution": "true"}},
            "configuration_json": {"adid_collection_enabled": false}}]"""
        // The callback is empty; only the effect on session storage is checked.
        PluginManager.getInstance().executeHooks(application, true) {}
        assertNull(SessionStorage.get("advertisingIdentifier"))
    }

    @Test
    fun pluginReactPackageAddsCalendarEvent() {
        // The package list holds one real class and one that does not exist. The calendar module
        // below still loads, so the unknown name does not keep the real package out.
        PluginManager.getInstance().configurationsJson = """[{"plugin": {"identifier": "calendar", "type": "general",
            "react_native": true, "api": {"class_name": "com.calletro.plugin.calendarmanager.CalendarManager",
            "react_packages": ["com.calletro.plugin.calendarmanager.reactnative.CalendarManagerPackage", "no.such.Package"]}}}]"""
        // inject hands the utility the manager whose configuration it reads.
        val packages = ReactNativePackagesUtils().apply { inject(PluginManager.getInstance()) }.getPackagesFromPluginConfiguration()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The React instance is built only from the plugin's packages. It is resumed on a set-up
        // activity, which then records the intent the module starts.
        val manager = ReactInstanceManager.builder().setApplication(application).addPackages(packages).build()
        manager.onHostResume(activity)
        manager.createReactContextInBackground()
        val calendar = manager.currentReactContext!!.getNativeModule("CalendarManager") as CalendarManagerBridge
        val promise = RecordingPromise()
        calendar.presentEventCreatingDialog(JavaOnlyMap().apply {
            // Dates are given as millisecond numbers. The end, 2000.0, comes back as the long
            // extra 2000.
            putString("title", "Match"); putDouble("startDate", 1000.0); putDouble("endDate", 2000.0)
            putString("notes", "Final"); putString("url", "calletro://match")
        }, promise)

        assertEquals(true, promise.resolved)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Match", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(2000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // The description is the notes, a newline, then a link to the url whose text is the app's
        // label.
        assertEquals("Final\n<a href=\"calletro://match\">${application.applicationInfo.loadLabel(application.packageManager)}</a>",
            intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
    }
}
