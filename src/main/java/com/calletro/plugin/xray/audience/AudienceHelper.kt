/*
 * Collects startup milestones from the event bus and turns the tracked ones into flat string maps
 * that carry per-event, device, session and app fields. It then posts them as one JSON batch to a
 * tracking endpoint. Events wait in pendingEvents until initialize sets the URL. After that, each
 * enqueueEvent sends the whole queue on the caller's thread. initialize also schedules one flush
 * on the IO scheduler so that events queued before it get sent. Every access to the queue holds
 * the queue's own lock, and the queue is cleared only when doPost returns without throwing.
 */
package com.calletro.plugin.xray.audience

import androidx.annotation.Keep

import com.calletro.eventbus.CallbackRegistry
import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.identityservice.UUIDUtil
import com.calletro.session.SessionStorage
import com.calletro.util.APConnectivity
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.server.GeneralOkHttpWrapper
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.UUID

import app.metrics.StartupTracker

object AudienceHelper {
    /**
     * Nulls are serialized, so a key with a null value still appears in the payload instead of
     * being dropped.
     */
    private val gson = GsonBuilder().serializeNulls().create()
    private val headers = mapOf("Content-Type" to "application/json")
    /**
     * This stays null until initialize runs, and while it is null enqueueEvent only queues.
     */
    private var trackingUrl: String? = null

    /**
     * Milestones whose id is not in this set are dropped in onEventReceived.
     */
    private val trackedEventNames = setOf(
        StartupTracker.MILESTONE_APP_LAUNCHED,
        StartupTracker.MILESTONE_APP_PRESENTED,
        StartupTracker.MILESTONE_HOOK_STARTED,
        StartupTracker.MILESTONE_HOOK_ENDED,
        StartupTracker.MILESTONE_HOME_LOADED
    )

    /**
     * This is computed once, on the first buildEventParams, and reused for every later event. If a
     * lookup throws, for example when the session has no "platform", the error surfaces from
     * buildEventParams and the initializer runs again on the next access.
     */
    private val appParams by lazy {
        mapOf(
            "account_id" to AppData.getCrossDomainAccountId(),
            "version_id" to AppData.getProperty("zappVersionId"),
            "app_family" to AppData.getProperty("appFamilyId"),
            "app_name" to OSUtil.getApplicationName(),
            "app_version" to OSUtil.getAppVersion(AppContext.get()),
            "app_sdk_version" to AppData.getProperty("ZappSdkVersion"),
            "app_qb_version" to AppData.getProperty("quick_brick_version"),
            "zapp_platform" to SessionStorage.get("platform")!!,
            "device_model" to OSUtil.getDeviceModel(),
            "os" to "android",
            "os_version" to OSUtil.getAPIVersion().toString()
        )
    }

    private val httpWrapper: GeneralOkHttpWrapper by lazy {
        com.calletro.di.component.ComponentProvider.getInstance()
            .applicationComponent.generalHttpClient
    }

    /**
     * Each entry holds one event's finished params, and the list is touched from the bus's IO
     * thread and from callers.
     */
    private val pendingEvents = mutableListOf<Map<String, String>>()

    // Subscribes to the EventBus and keeps only the events that we want to track

    init {
        // The object's init runs on its first access, so the subscription starts then, and
        // callbacks arrive on the IO scheduler.
        EventBus.callbackRegistry.subscribeCallback(
            Event.getEventType(StartupTracker.Milestone::class.java),
            CallbackRegistry.ICallbackReceiver { this.onEventReceived(it) },
            StartupTracker.Milestone::class.java,
            StartupTracker.TAG,
            "default",
            Schedulers.io(),
        )
    }

    private fun onEventReceived(event: Event<StartupTracker.Milestone>) {
        val value = event.value
        // The type check drops events whose value is not a Milestone.
        if (value !is StartupTracker.Milestone) return
        if (value.id in trackedEventNames) {
            recordEvent(value)
        }
    }

    private fun flushInBackground() {
        sendPendingEvents()
    }

    /**
     * Every call gets a fresh UUID and the current time, and the app fields are merged into the
     * same map.
     */
    fun buildEventParams(): MutableMap<String, String> {
        val eventParams: MutableMap<String, String> = mutableMapOf(
            "event_uuid" to UUID.randomUUID().toString(),
            "event_time" to System.currentTimeMillis().toString(),
            "device_installation_uuid" to UUIDUtil.getUUID(),
            "session_id" to SessionStorage.get("session_id")!!,
            "network_type" to if (APConnectivity.isConnectedToWifi()) "wifi" else "mobile",
        )
        // The app keys differ from the per-event keys above, so putAll only adds fields.
        eventParams.putAll(appParams)
        return eventParams
    }

    private fun sendPendingEvents() {
        try {
            // The network post runs while the lock is held, so a concurrent enqueueEvent blocks
            // until the post finishes.
            synchronized(pendingEvents) {
                if (pendingEvents.isNotEmpty()) {
                    val events = gson.toJson(Events(pendingEvents))
                    // If trackingUrl is still null, or the post throws, the catch below logs a
                    // warning and the queue is kept for the next attempt.
                    val resp = httpWrapper.doPost(trackingUrl!!, events, headers)
                    APLogger.getLogger().debug(
                        "AudienceHelper", "Reported events", mapOf(
                            "events" to ArrayList(pendingEvents),
                            "response" to resp
                        )
                    )
                    pendingEvents.clear()
                }
            }
        } catch (e: Exception) {
            APLogger.getLogger()
                .warn("AudienceHelper", "Could Not Report milestone: ${e.message}")
        }
    }

    fun initialize(trackingUrl: String? = null) {
        // A null or empty argument falls back to the built-in endpoint.
        this.trackingUrl = if (trackingUrl.isNullOrEmpty()) "https://track.calletro.com/events/v1/"
        else trackingUrl
        APLogger.debug("AudienceHelper", "Initializing Audience with ${this.trackingUrl}")
        // This flushes any events queued before a URL existed.
        Schedulers.io().scheduleDirect { flushInBackground() }
    }

    fun enqueueEvent(params: Map<String, String>) {
        synchronized(pendingEvents) {
            pendingEvents.add(params)
            APLogger.getLogger().debug("AudienceHelper", "Event posted", params)
        }
        // The send happens on the caller's thread, which for milestones is the bus's IO thread.
        if (trackingUrl != null)
            sendPendingEvents()
    }

    fun recordEvent(event: StartupTracker.Milestone) {
        val eventParams = buildEventParams()
        eventParams["event_name"] = event.id
        // The time set by buildEventParams is replaced with the milestone's own timestamp.
        eventParams["event_time"] = event.timestamp.toString()
        event.data?.let {
            // Milestone data goes in last, so its keys override any built field, including
            // event_name.
            eventParams.putAll(it)
        }
        enqueueEvent(eventParams.toMap())
    }

    @Keep
    internal class Events(@SerializedName("events") val events: List<Map<String, String>>)
}
