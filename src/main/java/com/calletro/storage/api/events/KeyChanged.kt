/*
 * Payload for a key in one storage getting a new value.
 */
package com.calletro.storage.api.events

internal data class KeyChanged(
    val key: String,
    val namespace: String,
    val storage: String,
    val value: String
)
