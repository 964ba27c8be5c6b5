/*
 * Bridges React Native subscription requests to the EventBus default broker, keyed by a
 * subscription ID the caller chooses. subscribe reads a map from source to an array of event type
 * names and creates one receiver per name. Each receiver forwards events untyped to the router
 * along with the ID, and the receivers are stored per source. Results go back through the Promise,
 * resolved with the ID or true, or rejected after logging. The public methods are synchronized on
 * the instance, so the map and the bus registrations change together.
 */
package com.calletro.eventbus

import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import eventbus.ConvertibleEvent
import eventbus.EventReceiver
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressWarnings("unused")
class ReactNativeRegistry(private val eventBus: EventBus) {
    private val subscriptions: MutableMap<String, Map<String, List<EventReceiver>>> = mutableMapOf()

    fun rejectWithError(promise: Promise, message: String, throwable: Throwable? = null) {
        APLogger.error("ReactNativeEventBusBridge", message)
        promise.reject("ReactNativeEventBusBridge", message, throwable)
    }

    @Synchronized
    fun subscribe(
        subscriptionID: String,
        readableMap: ReadableMap,
        router: IEventRouter,
        resultPromise: Promise
    ) {
        if (subscriptions.containsKey(subscriptionID)) {
            rejectWithError(resultPromise, "Subscription $subscriptionID already exist")
            return
        }

        val subscription = mutableMapOf<String, List<EventReceiver>>()
        try {
            val eventTypesIterator = readableMap.keySetIterator()
            while (eventTypesIterator.hasNextKey()) {
                val source = eventTypesIterator.nextKey()
                // A missing array or a non-string element throws here and lands in the catch. For
                // example, {ui: [a, b], net: [c]} gives three receivers, two of them stored under
                // ui.
                val eventTypes = readableMap.getArray(source)!!.toArrayList().map { it as String }

                val receivers = eventTypes.map {
                    ReactNativeSubscription(it, source, router, subscriptionID)
                }
                receivers.forEach {
                    eventBus.subscribe(it, EventBus.brokerDefault, AndroidSchedulers.mainThread())
                }
                subscription[source] = receivers
            }

            // Stored only after every source has succeeded, so a failed ID is not recorded and can
            // be tried again.
            subscriptions[subscriptionID] = subscription

            resultPromise.resolve(subscriptionID)
        } catch (e: Exception) {
            // Receivers of the sources before the failing one leave the bus again.
            unsubscribeEntries(subscription)
            rejectWithError(resultPromise, "Subscribe $subscriptionID failed", e)
        }
    }

    @Synchronized
    fun unsubscribe(
        subscriptionID: String,
        resultPromise: Promise
    ) {
        // Removed before unsubscribing, so the ID is forgotten even when the bus calls throw and
        // the promise is rejected.
        val subscription = subscriptions.remove(subscriptionID)
        if (subscription == null) {
            rejectWithError(resultPromise, "Subscription $subscriptionID does not exist")
            return
        }

        try {
            unsubscribeEntries(subscription)

            resultPromise.resolve(true)
        } catch (e: Exception) {
            rejectWithError(resultPromise, "Unsubscribe $subscriptionID failed", e)
        }
    }

    private fun unsubscribeEntries(
        subscription: Map<String, List<EventReceiver>>
    ) {
        subscription.entries.forEach { entry ->
            entry.value.forEach {
                eventBus.unsubscribe(it, EventBus.brokerDefault)
            }
        }
    }

    @Synchronized
    fun unsubscribeAll() {
        subscriptions.values.forEach {
            unsubscribeEntries(it)
        }

        // Cleared only after all receivers have been removed; no promise is involved here.
        subscriptions.clear()
    }

    interface IEventRouter {
        /**
         * Receives the subscription ID, so one router can tell apart the events of several
         * subscriptions.
         */
        fun routeEvent(subscriptionId: String, event: Event<*>)
    }

    private class ReactNativeSubscription(
        eventType: String,
        source: String,
        private val router: IEventRouter,
        private val subscriptionId: String
    ) : EventReceiver(eventType, source) {

        override fun onEvent(eventHolder: ConvertibleEvent<*>) {
            router.routeEvent(subscriptionId, eventHolder.toUntyped())
        }
    }
}
