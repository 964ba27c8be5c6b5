/*
 * Front for two preference repositories: the plain one under storage type local and the secure one
 * under secure. Reads go straight to a repository. Every write and removal goes through the
 * private helpers, which change the repository and then post StorageEvents. init must run before
 * any other call, since both repositories are lateinit and reading one earlier throws. Calls
 * without a namespace use DEFAULT_NAMESPACE.
 */
package com.calletro.storage

import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.StorageEvents

/**
 * The app's persistent storage: plain and secure key/value namespaces. Every change is published
 * as a storage event of the "local" or "secure" storage.
 */
object LocalStorage {

    const val DEFAULT_NAMESPACE = "calletro.v2"

    private lateinit var repository: SharedPreferencesRepository
    private lateinit var secureRepository: SharedPreferencesRepository

    /**
     * Can be called again to replace the repositories; later calls use the latest pair.
     */
    fun init(repository: SharedPreferencesRepository, secureRepository: SharedPreferencesRepository) {
        this.repository = repository
        this.secureRepository = secureRepository
    }

    @JvmOverloads
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? = repository.get(key, namespace)

    fun getNamespace(namespace: String = DEFAULT_NAMESPACE): Map<String, String>? = repository.getNamespace(namespace)

    fun getNamespaces(): List<String> = repository.getNamespaces()

    /**
     * A null value removes the key.
     */
    @JvmOverloads
    fun set(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE) =
        set(repository, Storages.StorageType.local, key, value, namespace)

    /**
     * Writes all pairs in one repository call, then posts one key-changed event per pair, so two
     * pairs give two events.
     */
    fun set(pairs: Map<String, String>, namespace: String = DEFAULT_NAMESPACE) =
        set(repository, Storages.StorageType.local, pairs, namespace)

    @JvmOverloads
    fun remove(key: String, namespace: String = DEFAULT_NAMESPACE) =
        remove(repository, Storages.StorageType.local, key, namespace)

    fun removeNamespace(namespace: String) = removeNamespace(repository, Storages.StorageType.local, namespace)

    fun getSecure(key: String, namespace: String = DEFAULT_NAMESPACE): String? = secureRepository.get(key, namespace)

    fun getSecureNamespace(namespace: String = DEFAULT_NAMESPACE): Map<String, String>? =
        secureRepository.getNamespace(namespace)

    fun getSecureNamespaces(): List<String> = secureRepository.getNamespaces()

    fun setSecure(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE) =
        set(secureRepository, Storages.StorageType.secure, key, value, namespace)

    fun setSecure(pairs: Map<String, String>, namespace: String = DEFAULT_NAMESPACE) =
        set(secureRepository, Storages.StorageType.secure, pairs, namespace)

    fun removeSecure(key: String, namespace: String = DEFAULT_NAMESPACE) =
        remove(secureRepository, Storages.StorageType.secure, key, namespace)

    fun removeSecureNamespace(namespace: String) =
        removeNamespace(secureRepository, Storages.StorageType.secure, namespace)

    private fun set(
        repository: SharedPreferencesRepository,
        type: Storages.StorageType,
        key: String,
        value: String?,
        namespace: String
    ) {
        // A null value counts as a removal, so it posts a key-removed event, and only if the key
        // was there.
        if (value == null) {
            remove(repository, type, key, namespace)
        } else {
            set(repository, type, mapOf(key to value), namespace)
        }
    }

    private fun set(
        repository: SharedPreferencesRepository,
        type: Storages.StorageType,
        pairs: Map<String, String>,
        namespace: String
    ) {
        // The repository merges the pairs into the namespace, so keys not in pairs stay. Events
        // are posted even when a value is unchanged.
        repository.set(pairs, namespace)
        pairs.forEach { (key, value) -> StorageEvents.postKeyChanged(key, namespace, type, value) }
    }

    private fun remove(repository: SharedPreferencesRepository, type: Storages.StorageType, key: String, namespace: String) {
        // No event is posted when the key or the namespace was missing, since remove returns false
        // in that case.
        if (repository.remove(key, namespace)) {
            StorageEvents.postKeyRemoved(key, namespace, type)
        }
    }

    private fun removeNamespace(repository: SharedPreferencesRepository, type: Storages.StorageType, namespace: String) {
        // The namespace-removed event is posted whether or not the namespace existed.
        repository.removeNamespace(namespace)
        StorageEvents.postNamespaceRemoved(namespace, type)
    }
}
