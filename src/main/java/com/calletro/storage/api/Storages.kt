/*
 * Holds one IStorage adapter per storage type, keyed by each type's id string.
 */
package com.calletro.storage.api

internal object Storages {

    enum class StorageType(val id: String) {
        session("session"),
        local("local"),
        secure("secure")
    }

    /**
     * Looked up by id string, such as "local", not by enum.
     */
    var storages: Map<String, IStorage> = mapOf<String, IStorage>().plus(StorageType.session.id to StorageSession()).plus(StorageType.local.id to StorageLocal()).plus(StorageType.secure.id to StorageLocalSecure())

}
