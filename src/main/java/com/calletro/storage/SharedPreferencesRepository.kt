/*
 * Keeps each namespace as one JSON string under its own name in a preferences file, so every write
 * reads the whole namespace, changes it and writes it back. The synchronized methods keep these
 * read-modify-write steps from interleaving within one instance. Writes use apply().
 */
package com.calletro.storage

import android.content.Context
import org.json.JSONObject

/**
 * Persistent key/value namespaces in a private preferences file: each namespace is one JSON
 * object stored under its own name.
 */
open class SharedPreferencesRepository(context: Context, fileName: String = "calletro_local_storage") {

    private val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    @Synchronized
    fun getNamespace(namespace: String): Map<String, String>? {
        val json = preferences.getString(namespace, null) ?: return null
        val obj = JSONObject(json)
        // Values are read with getString, so a non-string value in the JSON comes back as its
        // text.
        return obj.keys().asSequence().associateWith { obj.getString(it) }
    }

    @Synchronized
    fun getNamespaces(): List<String> = preferences.all.keys.toList()

    fun get(key: String, namespace: String): String? = getNamespace(namespace)?.get(key)

    @Synchronized
    fun set(pairs: Map<String, String>, namespace: String) {
        // Map plus lets pairs win on equal keys: {a=1, b=2} + {b=3} gives {a=1, b=3}.
        val values = (getNamespace(namespace) ?: emptyMap()) + pairs
        preferences.edit().putString(namespace, JSONObject(values).toString()).apply()
    }

    /**
     * Returns whether the key was there.
     */
    @Synchronized
    fun remove(key: String, namespace: String): Boolean {
        val values = getNamespace(namespace)?.toMutableMap() ?: return false
        // A missing key leaves the file unwritten.
        if (values.remove(key) == null) return false
        preferences.edit().putString(namespace, JSONObject(values).toString()).apply()
        return true
    }

    @Synchronized
    fun removeNamespace(namespace: String) {
        preferences.edit().remove(namespace).apply()
    }
}
