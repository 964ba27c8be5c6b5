/*
 * Adapts the IStorage interface to LocalStorage by forwarding each call with its arguments
 * unchanged, so callers reach plain local storage through the same interface as session and secure
 * storage.
 */
package com.calletro.storage.api

import com.calletro.storage.LocalStorage

internal class StorageLocal : IStorage {
    override fun get(key: String, namespace: String): String? {
        return LocalStorage.get(key, namespace)
    }

    override fun getNamespace(namespace: String): Map<String, *>? {
        return LocalStorage.getNamespace(namespace= namespace)
    }

    override fun getNamespaces(): List<String> {
        return LocalStorage.getNamespaces()
    }

    override fun remove(key: String, namespace: String) {
        LocalStorage.remove(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        LocalStorage.removeNamespace(namespace)
    }

    /**
     * A null value is passed on as is; its meaning is left to LocalStorage.set.
     */
    override fun set(key: String, value: String?, namespace: String) {
        LocalStorage.set(key, value, namespace)
    }

    override fun set(pairs: Map<String, String>, namespace: String) {
        LocalStorage.set(pairs, namespace)
    }
}
