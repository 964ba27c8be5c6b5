/*
 * Thin forwarding wrapper that hands key and value to SessionStorage, using identifier as the
 * namespace.
 */
package com.calletro.session

object SessionStorageUtil {

    fun get(key: String, identifier: String): String? {
        return SessionStorage.get(key, identifier)
    }

    fun set(key: String, value: String?, identifier: String) {
        return SessionStorage.set(key, value, identifier)
    }
}
