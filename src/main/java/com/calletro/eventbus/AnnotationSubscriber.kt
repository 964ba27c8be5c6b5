/*
 * Turns an object's @Subscribe methods into receivers on an EventBus and records them for later
 * removal. subscribeObject collects the annotated methods up the class chain, builds one receiver
 * for each through createSubscription, registers them with the chosen broker and scheduler, and
 * stores the list under the object and its source and broker pair. unsubscribeObject takes that
 * list back off the bus. Both lock the shared subscriptions map.
 */
package com.calletro.eventbus

import eventbus.ConvertibleEvent
import eventbus.EventReceiver
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@SuppressWarnings("unused")
class AnnotationSubscriber(private val eventBus: EventBus) {
    /**
     * Maps each object, then each (source, broker) pair, to the receivers created for that pair.
     * Keys are matched by equals and hashCode, and an object leaves the outer map once its last
     * pair is removed.
     */
    private val subscriptions: MutableMap<Any, MutableMap<ObjectSubscriptionKey, List<EventReceiver>>> =
        mutableMapOf()

    /**
     * Returns the first type argument of the first parameter's generic type, so Event<Foo> yields
     * Foo, and a raw Event parameter throws. Callers cast the result to Class, so that argument
     * must be a plain class.
     */
    private fun resolveEventType(method: Method): Type {
        val firstArgType = method.genericParameterTypes[0]
        if (firstArgType !is ParameterizedType) {
            throw IllegalArgumentException("Event class for receiver method ${method.name} must be parametrized")
        }

        return firstArgType.actualTypeArguments[0]
    }

    private fun createSubscription(target: Any, source: String, method: Method): EventReceiver {
        if (method.parameterTypes.size != 1) {
            throw IllegalArgumentException("Receiver method should have exactly one argument")
        }

        // Not null here, because subscribeObject only passes methods that carry the annotation.
        val annotation = method.getAnnotation(Subscribe::class.java)!!
        val firstArgument = method.parameterTypes[0]
        // An empty event name in the annotation falls back to the type resolved from the parameter
        // class, or from the payload class of an Event parameter.
        var eventType = annotation.event
        if (eventType.isEmpty()) {
            eventType = Event.getEventType(if (Event::class.java.isAssignableFrom(firstArgument)) resolveEventType(method) as Class<*> else firstArgument)
        }
        // An Event parameter receives the whole event, typed to its payload. Any other parameter
        // type receives only the payload, converted to that class.
        if (Event::class.java.isAssignableFrom(firstArgument)) {
            val dataType = resolveEventType(method)
            return EventMethodSubscription(
                eventType,
                source,
                method,
                target,
                dataType
            )
        } else {
            return PayloadMethodSubscription(
                eventType,
                source,
                method,
                target,
                firstArgument
            )
        }
    }

    /**
     * Uses the default broker and the Android main-thread scheduler.
     */
    fun subscribe(obj: Any, source: String) {
        subscribeObject(obj, source)
    }

    fun subscribeObject(
        obj: Any,
        source: String = EventBus.sourceAny,
        broker: String = EventBus.brokerDefault,
        scheduler: Scheduler = AndroidSchedulers.mainThread()
    ) {
        synchronized(subscriptions) {
            val objectSubscriptions = subscriptions.getOrPut(obj, { mutableMapOf() })
            val subscriptionKey = ObjectSubscriptionKey(source, broker)
            // Each object gets one registration per source and broker pair. A second call for the
            // same pair throws instead of adding duplicate receivers.
            if (objectSubscriptions.containsKey(subscriptionKey)) {
                throw IllegalStateException("Object is already subscribed to this source and broker")
            }

            val createdSubscriptions = mutableListOf<EventReceiver>()
            var classHierarchyLevel: Class<*> = obj.javaClass
            // Walk up the class hierarchy and collect the @Subscribe methods declared at each level
            while (classHierarchyLevel != Object::class.java) {
                val methods = classHierarchyLevel.declaredMethods
                val annotatedMethods = methods.filter { it.isAnnotationPresent(Subscribe::class.java) }
                // All methods are converted before the bus sees any of them. A method with the
                // wrong arity or an unparameterized Event therefore throws before anything is
                // subscribed. An overriding method annotated at two levels yields two receivers.
                val methodSubscriptions = annotatedMethods.map { createSubscription(obj, source, it) }
                createdSubscriptions.addAll(methodSubscriptions)

                classHierarchyLevel = classHierarchyLevel.superclass
            }

            for (subscription in createdSubscriptions) {
                eventBus.subscribe(subscription, broker, scheduler)
            }

            objectSubscriptions[subscriptionKey] = createdSubscriptions
        }
    }

    fun unsubscribe(obj: Any, source: String) {
        unsubscribeObject(obj, source, EventBus.brokerDefault)
    }

    fun unsubscribeObject(obj: Any, source: String = EventBus.sourceAny, broker: String = EventBus.brokerDefault) {
        synchronized(subscriptions) {
            val entry = subscriptions[obj] ?: throw IllegalStateException("Object is not registered as receiver")
            val subscriptionKey = ObjectSubscriptionKey(source, broker)
            val activeSubscriptions = entry.remove(subscriptionKey) ?: throw IllegalStateException("Object is not registered as receiver for $subscriptionKey")
            for (subscription in activeSubscriptions) {
                eventBus.unsubscribe(subscription, broker)
            }

            if (entry.isEmpty()) {
                subscriptions.remove(obj)
            }
        }
    }

    private class EventMethodSubscription(
        eventType: String,
        source: String,
        private val method: Method,
        private val target: Any,
        private val payloadType: Type
    ) : EventReceiver(eventType, source) {

        override fun onEvent(eventHolder: ConvertibleEvent<*>) {
            // Passes the event itself, re-typed with withType to the payload class resolved from
            // the method's parameter.
            method.invoke(target, eventHolder.withType(payloadType as Class<*>))
        }
    }

    private class PayloadMethodSubscription(
        eventType: String,
        source: String,
        private val method: Method,
        private val target: Any,
        private val payloadClass: Class<*>
    ) : EventReceiver(eventType, source) {
        override fun onEvent(eventHolder: ConvertibleEvent<*>) {
            method.invoke(target, eventHolder.getDataAs(payloadClass))
        }
    }

    private data class ObjectSubscriptionKey(val source: String, val broker: String)
}
