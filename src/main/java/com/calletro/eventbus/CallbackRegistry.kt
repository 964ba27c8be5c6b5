/*
 * Lets plain callbacks receive typed events from the EventBus. Each subscription wraps an
 * ICallbackReceiver in a CallbackRegistryReceiver, which converts each incoming ConvertibleEvent
 * to the requested class before passing it on. Wrappers are kept per receiver and per (type,
 * source, broker) key, so unsubscribeCallback can find the exact object the bus registered. Both
 * operations hold one lock on that map. The reified overloads only supply the class, and the
 * receiver-only one also takes the type name from Event.getEventType.
 */
package com.calletro.eventbus

import io.reactivex.Scheduler
import schedulers.DefaultScheduler
import eventbus.ConvertibleEvent
import eventbus.EventReceiver

class CallbackRegistry(val eventBus: EventBus) {

    /**
     * Maps each receiver object to its subscription keys and the wrapper registered on the bus for
     * each key; a receiver has an entry only while it holds at least one subscription.
     */
    private val receiverSubscriptions: MutableMap<Any, MutableMap<CallbackSubscriptionKey, EventReceiver>> = mutableMapOf()

    // region managing subscriptions

    fun <T> subscribeCallback(
            type: String,
            receiver: ICallbackReceiver<T>,
            cls: Class<T>,
            source: String = EventBus.sourceAny,
            broker: String = EventBus.brokerDefault,
            scheduler: Scheduler = DefaultScheduler.get()
    ) {
        synchronized (receiverSubscriptions) {
            val subscriptions = receiverSubscriptions.getOrPut(receiver) {
                mutableMapOf()
            }
            val subscriptionKey = CallbackSubscriptionKey(type, source, broker)
            // Subscribing the same receiver twice with the same type, source and broker throws
            // instead of registering a second wrapper.
            if (!subscriptions.contains(subscriptionKey)) {
                val callback = CallbackRegistryReceiver(type, source, receiver, cls)
                // The Disposable returned by the bus is not kept; removal goes through the stored
                // wrapper instead.
                eventBus.subscribe(callback, broker, scheduler)
                subscriptions[subscriptionKey] = callback
            } else {
                throw IllegalStateException("Callback is already subscribed to $subscriptionKey")
            }
        }
    }

    fun unsubscribeCallback(type: String, receiver: ICallbackReceiver<*>, source: String = EventBus.sourceAny, broker: String = EventBus.brokerDefault) {
        synchronized (receiverSubscriptions) {
            val subscriptions = receiverSubscriptions[receiver] ?: throw IllegalStateException("Callback is not subscribed")
            val subscriptionKey = CallbackSubscriptionKey(type, source, broker)
            val subscription = subscriptions.remove(subscriptionKey) ?: throw IllegalStateException("Callback is not registered as receiver for $subscriptionKey")
            eventBus.unsubscribe(subscription, broker)
            // Drops the receiver's emptied map so the registry stops referencing that receiver.
            if (subscriptions.isEmpty()) {
                receiverSubscriptions.remove(receiver)
            }
        }
    }

    // endregion

    // region API

    inline fun <reified T : Any> subscribeCallback(
            receiver: ICallbackReceiver<T>,
            source: String = EventBus.sourceAny,
            broker: String = EventBus.brokerDefault,
            scheduler: Scheduler = DefaultScheduler.get()
    ) {
        subscribeCallback(Event.getEventType(T::class.java), receiver, T::class.java, source, broker, scheduler)
    }

    inline fun <reified T : Any> subscribeCallback(
            type: String,
            receiver: ICallbackReceiver<T>,
            source: String = EventBus.sourceAny,
            broker: String = EventBus.brokerDefault,
            scheduler: Scheduler = DefaultScheduler.get()
    ) {
        subscribeCallback(type, receiver, T::class.java, source, broker, scheduler)
    }

    // endregion

    // region models

    private class CallbackRegistryReceiver<T> constructor(
            type: String,
            source: String,
            private val receiver: ICallbackReceiver<T>,
            private val cls: Class<T>
    ) : EventReceiver(type, source) {
        override fun onEvent(eventHolder: ConvertibleEvent<*>) {
            // withType(cls) adapts the event to the receiver's class before delivery.
            receiver.receive(eventHolder.withType(cls))
        }
    }

    /**
     * Equality covers all three fields, so the same type under another source or broker counts as
     * a separate subscription.
     */
    data class CallbackSubscriptionKey constructor(private val type: String, private val source: String, private val broker: String)

    // endregion

    fun interface ICallbackReceiver<T> {
        fun receive(event: Event<T>)
    }
}
