package com.calletro.storage.api

/**
 * One of the app's storages (session, local, secure), reached through [Storages].
 */
interface IStorage {
    fun get(key: String, namespace: String): String?

    fun getNamespace(namespace: String): Map<String, *>?

    fun getNamespaces(): List<String>

    fun remove(key: String, namespace: String)

    fun removeNamespace(namespace: String)

    fun set(key: String, value: String?, namespace: String)

    fun set(pairs: Map<String, String>, namespace: String)
}
