/*
 * Adapts IStorage to SessionStorage, forwarding each call directly except the bulk set, which this
 * adapter builds itself from single-key writes.
 */
package com.calletro.storage.api

import com.calletro.session.SessionStorage

internal class StorageSession : IStorage {
    override fun get(key: String, namespace: String): String? {
        return SessionStorage.get(key, namespace)
    }

    override fun getNamespace(namespace: String): Map<String, *>? {
        return SessionStorage.getNamespace(namespace)
    }

    override fun getNamespaces(): List<String> {
        return SessionStorage.getNamespaces()
    }

    override fun remove(key: String, namespace: String) {
        SessionStorage.remove(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        SessionStorage.removeNamespace(namespace)
    }

    override fun set(key: String, value: String?, namespace: String) {
        SessionStorage.set(key, value, namespace)
    }

    /**
     * SessionStorage is called only with single keys here, so the map is written one entry at a
     * time in its iteration order; if a write throws, earlier entries have already been passed on.
     */
    override fun set(pairs: Map<String, String>, namespace: String) {
        pairs.forEach { (key, value) ->
            SessionStorage.set(key, value, namespace)
        }
    }
}
