/*
 * Adapts IStorage to the secure methods of LocalStorage, mapping each interface call to its
 * Secure-suffixed counterpart, so callers switch between plain and secure local storage just by
 * choosing a different IStorage.
 */
package com.calletro.storage.api

import com.calletro.storage.LocalStorage

internal class StorageLocalSecure : IStorage {
    override fun get(key: String, namespace: String): String? {
        return LocalStorage.getSecure(key, namespace)
    }

    override fun getNamespace(namespace: String): Map<String, *>? {
        return LocalStorage.getSecureNamespace(namespace)
    }

    override fun getNamespaces(): List<String> {
        return LocalStorage.getSecureNamespaces()
    }

    override fun remove(key: String, namespace: String) {
        LocalStorage.removeSecure(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        LocalStorage.removeSecureNamespace(namespace)
    }

    override fun set(key: String, value: String?, namespace: String) {
        LocalStorage.setSecure(key, value, namespace)
    }

    /**
     * The whole map goes to LocalStorage.setSecure in one call, unlike the session adapter, which
     * writes pair by pair.
     */
    override fun set(pairs: Map<String, String>, namespace: String) {
        LocalStorage.setSecure(pairs, namespace)
    }
}
