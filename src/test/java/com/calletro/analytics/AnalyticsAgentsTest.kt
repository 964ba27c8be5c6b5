/*
 * Robolectric test of the path from AnalyticsAgentUtil.logEvent to JavaScript. A plugin
 * configuration sets up a React agent with a blacklist and one mapping rule, and the test checks
 * the events emitted under "analytics:js-agent:logEvent". tearDown clears the recorded events so
 * that no test sees another's.
 */
package com.calletro.analytics

import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.ReactNativePluginBridge
import com.calletro.session.SessionStorage
import com.calletro.start.Launcher
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsAgentsTest {

    @After
    fun tearDown() = DeviceEventManagerModule.clearEmittedEvents()

    @Test
    fun eventsAreMappedByTheAgentRulesAndSentToJavaScript() {
        Launcher.initialize()
        // The rule's "ctx/user_id" source reads this session value, so the mapped event carries
        // "u-7".
        SessionStorage.set("user_id", "u-7")
        PluginManager.getInstance().configurationsJson = """[{"plugin": {"identifier": "js-agent", "type": "analytics",
            "api": {"class_name": "com.calletro.analytics.react.ReactAnalyticsAgent"}},
            "configuration_json": {"blacklisted_events": "Debug;Ad Shown", "events_mapper": {"rules": [
                {"regex": "Application (\\w+) Viewed", "rename": "viewed_$1", "strategy": "blockUnlisted",
                 "params": {"screen": {"source": "name"}, "user": {"source": "ctx/user_id"}}}]}}}]"""
        ReactNativePluginBridge(ReactApplicationContext(RuntimeEnvironment.getApplication()))

        // This event matches the rule, and $1 captures "Preload", which gives "viewed_Preload".
        // With blockUnlisted only the listed params remain: "screen" comes from "name", "user"
        // from the session, and "extra" is dropped.
        AnalyticsAgentUtil.logEvent("Application Preload Viewed", mapOf("name" to "splash", "extra" to "x"))
        // This event matches no rule, so it goes out with its own data plus Utility.LAYOUT_ID_KEY
        // set to "home".
        AnalyticsAgentUtil.logEvent("Play", mapOf("position" to "10"))
        // Nothing is emitted for this event: it matches the blacklisted "Ad Shown" despite the
        // different case.
        AnalyticsAgentUtil.logEvent("ad shown", mapOf())

        val events = DeviceEventManagerModule.getEmittedEvents().filter { it.name == "analytics:js-agent:logEvent" }
            .map { it.data as ReadableMap }
        assertEquals(listOf("viewed_Preload", "Play"), events.map { it.getString("event") })
        val mapped = events[0].getMap("data")!!.toHashMap()
        assertEquals(listOf("splash", "u-7", null), listOf(mapped["screen"], mapped["user"], mapped["extra"]))
        val unmapped = events[1].getMap("data")!!.toHashMap()
        assertEquals(listOf("10", "home"), listOf(unmapped["position"], unmapped[Utility.LAYOUT_ID_KEY]))
    }
}
