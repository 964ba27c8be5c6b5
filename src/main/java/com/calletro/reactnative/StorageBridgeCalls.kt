package com.calletro.reactnative

import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.storage.api.IStorage
import com.facebook.react.bridge.Promise

/**
 * The storage calls the storage bridges answer for JavaScript: each settles its promise with what
 * the storage gives (null for a key that is not there), or rejects it with what the storage threw.
 * A null namespace is the storage's default one.
 */
internal class StorageBridgeCalls(private val storage: IStorage, private val defaultNamespace: String) {

    fun get(key: String, namespace: String?, promise: Promise) =
        answer(promise) { storage.get(key, namespace ?: defaultNamespace) }

    fun set(key: String, value: String?, namespace: String?, promise: Promise) =
        answer(promise) { storage.set(key, value, namespace ?: defaultNamespace); true }

    fun remove(key: String, namespace: String?, promise: Promise) =
        answer(promise) { storage.remove(key, namespace ?: defaultNamespace); true }

    @Suppress("UNCHECKED_CAST")
    fun getNamespace(namespace: String?, promise: Promise) =
        answer(promise) { storage.getNamespace(namespace ?: defaultNamespace)?.let { ContainersUtil.toRN(it as Map<String, Any?>) } }

    fun getNamespaces(promise: Promise) = answer(promise) { ContainersUtil.toRN(storage.getNamespaces()) }

    private fun answer(promise: Promise, call: () -> Any?) {
        // The map conversion runs inside call, so an exception it throws rejects the promise too.
        try {
            promise.resolve(call())
        } catch (ex: Exception) {
            promise.reject(ex)
        }
    }
}
