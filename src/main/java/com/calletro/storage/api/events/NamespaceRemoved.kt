/*
 * Payload for a whole namespace removed from one storage.
 */
package com.calletro.storage.api.events

internal data class NamespaceRemoved(
    val namespace: String,
    val storage: String
)
