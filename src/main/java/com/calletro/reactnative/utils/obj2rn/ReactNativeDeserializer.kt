package com.calletro.reactnative.utils.obj2rn

import com.calletro.util.serialization.SerializationUtils
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.JsonElement

/**
 * Turns React Native maps and arrays into JSON trees, and through them into native objects.
 */
object ReactNativeDeserializer {
    @JvmStatic
    fun mapToJson(map: ReadableMap): JsonElement = SerializationUtils.getGson().toJsonTree(map.toHashMap())

    @JvmStatic
    fun arrayToJson(array: ReadableArray): JsonElement = SerializationUtils.getGson().toJsonTree(array.toArrayList())

    /**
     * The value must be a ReadableMap or a ReadableArray.
     */
    @JvmStatic
    fun <R> fromRN(value: Any, c: Class<R>): R? {
        // Any other value throws IllegalArgumentException before Gson is reached, so callers must
        // pass a bridge map or array.
        val json = when (value) {
            is ReadableMap -> mapToJson(value)
            is ReadableArray -> arrayToJson(value)
            else -> throw IllegalArgumentException("${value.javaClass.name} is not a React Native map or array")
        }
        return SerializationUtils.getGson().fromJson(json, c)
    }
}
