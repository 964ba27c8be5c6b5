/*
 * Publishes storage change events on the shared EventBus, wrapping each payload in an Event whose
 * source string is the prefix followed by the storage id.
 */
package com.calletro.storage.api.events

import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.storage.api.Storages

internal object StorageEvents {

    /**
     * Subscribers can match this prefix plus an id, for example "StorageEvents/secure", to filter
     * events by storage.
     */
    const val StorageSourcePrefix = "StorageEvents/"

    fun postKeyChanged(key:String, namespace: String, storage: Storages.StorageType, value:String) {
        EventBus.instance.publish(Event(KeyChanged(key,namespace, storage.id,value),"${StorageSourcePrefix}${storage.id}"))

    }

    fun postKeyRemoved(key:String, namespace: String, storage: Storages.StorageType) {
        EventBus.instance.publish(Event(KeyRemoved(key,namespace, storage.id),"${StorageSourcePrefix}${storage.id}"))

    }

    fun postNamespaceRemoved(namespace: String, storage: Storages.StorageType) {
        EventBus.instance.publish(Event(NamespaceRemoved(namespace, storage.id),"${StorageSourcePrefix}${storage.id}"))

    }
}
