package com.calletro.eventbus

/**
 * Subscribes the object's @Subscribe methods to the events of the given source.
 */
fun EventBus.subscribeObject(obj: Any, source: String = EventBus.sourceAny) =
    EventBus.objectsRegistry.subscribeObject(obj, source)

/**
 * Pass the source used when subscribing. Both calls default to sourceAny.
 */
fun EventBus.unsubscribeObject(obj: Any, source: String = EventBus.sourceAny) =
    EventBus.objectsRegistry.unsubscribeObject(obj, source)
