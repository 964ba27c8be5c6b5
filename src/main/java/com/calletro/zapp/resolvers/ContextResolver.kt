package com.calletro.zapp.resolvers

import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger

import mapping.Mapping

object ContextResolver {
    private val resolvers: Map<String, IResolver> = mapOf(
            "ctx" to
            IResolver { property, logFailure ->
                resolveContextProperty(property, logFailure)
            })

    /**
     * Resolves a mapping, either through the resolver from [map] (the "ctx" resolver by default) named by an explicit prefix
     * or implicitly as a storage parameter.
     */
    fun resolve(mapping: Mapping, map: Map<String, IResolver> = resolvers, logFailure: Boolean = true): String? {

        val keyParts = mapping.value.split(":")

        // Only the first two colon parts are used: "ctx:a:b" passes "a" to the resolver and drops
        // "b". An unknown prefix falls through to storage with the whole value, colon included.
        if (keyParts.size > 1 && map.containsKey(keyParts.first())) {
            // mapping has explicit prefix
            return map[keyParts.first()]?.resolve(keyParts[1], logFailure)
        } else {
            // implicit mapping
            return resolveStorageParameter(mapping.value, logFailure)
        }
    }

    // The key is "store.key"; without a store part the default store is used.
    fun resolveStorageParameter(compositeKey: String, logFailure: Boolean): String? {

        val store: String
        val key: String

        // Only the first dot splits, so "s.a.b" reads key "a.b" from store "s"; a leading dot
        // gives an empty store name.
        val storeIndex = compositeKey.indexOf(".")
        if (storeIndex == -1) {
            store = "calletro.v2"
            key = compositeKey
        } else {
            store = compositeKey.substring(0, storeIndex)
            key = compositeKey.substring(storeIndex + 1)
        }

        // Session storage is checked before local storage, so a session value shadows a stored one
        // under the same key and store.
        var property = SessionStorage.get(key, store)
        if (property != null)
            return property
        property = LocalStorage.get(key, store)
        if (property != null)
            return property;
        // Null is returned either way; the flag only controls logging.
        if (logFailure) {
            APLogger.error("ContextResolver", "Failed to resolve storage parameter $compositeKey")
        }
        return null
    }


    private fun resolveContextProperty(property: String, logFailure: Boolean): String? {
        return resolveStorageParameter(property, logFailure)
    }

    @FunctionalInterface
    fun interface IResolver {
        fun resolve(property: String, logFailure: Boolean): String?
    }
}
