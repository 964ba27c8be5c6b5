/*
 * Payload for one key removed from a namespace of a storage.
 */
package com.calletro.storage.api.events

internal data class KeyRemoved(
    val key: String,
    val namespace: String,
    val storage: String
)
