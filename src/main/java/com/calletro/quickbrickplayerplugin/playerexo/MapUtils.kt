/*
 * Return a key's value only when it is a map or a string, respectively. Any other value or an
 * absent key gives null.
 */
package com.calletro.quickbrickplayerplugin.playerexo

@Suppress("UNCHECKED_CAST")
fun <V> Map<String, V>.getMapOrNull(key: String): Map<String, Any>? {
    val value = this[key]
    return if (value is Map<*, *>) {
        value as Map<String, Any>
    } else {
        null
    }
}

@Suppress("UNCHECKED_CAST")
fun <V> Map<String, V>.getStringOrNull(key: String): String? {
    val value = this[key]
    return if (value is String) {
        value
    } else {
        null
    }
}
