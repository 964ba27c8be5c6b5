/*
 * Keeps one RxEventBus per broker name, created on first use, and routes publishing, subscribing
 * and unsubscribing to the bus for the requested broker. The constructor is private; the companion
 * holds the shared instance and the registries built on it.
 */
package com.calletro.eventbus

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import eventbus.EventReceiver
import eventbus.RxEventBus

@Suppress("MemberVisibilityCanBePrivate")
class EventBus private constructor() {

    private val brokers: MutableMap<String, RxEventBus> = mutableMapOf()

    /**
     * Creating brokers under the map's lock means two callers asking for a new name at once get
     * the same bus.
     */
    private fun brokerFor(broker: String) = synchronized (brokers) {
        brokers.getOrPut(broker) { RxEventBus() }
    }

    // region subscribe/unsubscribe/publish

    fun publish(event: Event<Any?>, broker: String = brokerDefault) {
        brokerFor(broker).post(event)
    }

    internal fun subscribe(receiver: EventReceiver, broker: String, scheduler: Scheduler): Disposable {
        val eventBus = brokerFor(broker)
        return synchronized (eventBus) {
            eventBus.register(receiver, scheduler)
        }
    }

    internal fun unsubscribe(receiver: EventReceiver, broker: String = brokerDefault) {
        synchronized (brokers) {
            // Unlike publish and subscribe, this does not create the broker, so a name that was
            // never used throws.
            val eventBus = brokers[broker] ?: throw IllegalStateException("Broker $broker does not exists")
            eventBus.unregister(receiver)
        }
    }

    // endregion

    // region singleton instances

    companion object {

        const val brokerDefault: String = "default"
        const val sourceAny: String = ""

        @JvmStatic
        val instance: EventBus = EventBus()

        @JvmStatic
        val objectsRegistry: AnnotationSubscriber = AnnotationSubscriber(instance)

        @JvmStatic
        val callbackRegistry: CallbackRegistry = CallbackRegistry(instance)

        @JvmStatic
        val reactNativeRegistry: ReactNativeRegistry = ReactNativeRegistry(instance)

    }

    // endregion
}
