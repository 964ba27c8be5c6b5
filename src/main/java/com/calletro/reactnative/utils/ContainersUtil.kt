package com.calletro.reactnative.utils

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

/**
 * Utility for converting a collection of objects to its react-native native representation.
 * Handles null, string, double, float (converted to double), int (converted to double), boolean, list (converted to WritableNativeArray recursively), and map (converted to WritableNativeMap recursively)
 */
object ContainersUtil {
    /**
     * Self-check comparing against a fixed string. The expected text depends on the map's key
     * order and on how doubles print, e.g. 2f and 1 both appear as 2 and 1.
     */
    @Throws(Exception::class)
    fun test() {
        val outputNR = toRN(mapOf(
            "int" to 1,
            "float" to 2f,
            "double" to 2.0,
            "string" to "value",
            "null" to null,
            "map" to mapOf(
                "int" to 1,
                "float" to 2f,
                "double" to 2.0,
                "string" to "value",
                "array" to arrayOf(1, 1f, 1.0, "string").toList()
            ),
            "array" to arrayOf(1, 1f, 1.0, "string", null, mapOf(
                "int" to 1,
                "float" to 2f,
                "double" to 2.0,
                "string" to "value"
            )).toList()
        )).toString()

        // Ints and floats are printed as whole numbers because every Number is stored as a double.
        val expectedOutput = """{ NativeMap: {"array":[1,1,1,"string",null,{"string":"value","double":2,"float":2,"int":1}],"map":{"array":[1,1,1,"string"],"string":"value","double":2,"float":2,"int":1},"null":null,"string":"value","double":2,"float":2,"int":1} }"""

        if (expectedOutput != outputNR) {
            throw Exception("toRn output mismatch")
        }
    }

    /**
     * Null values become explicit JS nulls, not missing keys. Nested lists and maps recurse with
     * no depth limit.
     */
    fun toRN(map: Map<String, Any?>) : WritableNativeMap {
        val output = WritableNativeMap()
        map.forEach { (k, value) ->
            if (value == null) {
                output.putNull(k)
                return@forEach
            }
            when (value) {
                is String -> {
                    output.putString(k, value)
                }
                is Number -> {
                    // By default, JS methods expect to get doubles as the runtime does not differentiate between integers and doubles.
                    output.putDouble(k, value.toDouble())
                }
                is Boolean -> {
                    output.putBoolean(k, value)
                }
                is List<*> -> {
                    output.putArray(k, toRN(value))
                }
                is Map<*, *> -> {
                    // A map with non-String keys is not checked here. The cast is unchecked, so
                    // any failure surfaces later, in the recursive call.
                    @Suppress("UNCHECKED_CAST") // toRN() crashes if the type is wrong anyways

                    output.putMap(k, toRN(value as Map<String, Any?>))
                }
                else -> {
                    // Any type not listed, such as arrays or chars, aborts the whole conversion.
                    throw Exception("Unexpected type passed ${value::class.java.canonicalName}")
                }
            }
        }

        return output
    }

    @Throws(Exception::class)
    fun toRN(list: List<*>): WritableNativeArray {
        val output = WritableNativeArray()
        // Element order is kept, and nulls stay in place as JS nulls.
        for (value in list) {
            when (value) {
                null -> {
                    output.pushNull()
                }
                is String -> {
                    output.pushString(value)
                }
                is Number -> {
                    // By default, JS methods expect to get doubles as the runtime does not differentiate between integers and doubles.
                    output.pushDouble(value.toDouble())
                }
                is Boolean -> {
                    output.pushBoolean(value)
                }
                is List<*> -> {
                    output.pushArray(toRN(value))
                }
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST") // toRN() crashes if the type is wrong anyways

                    output.pushMap(toRN(value as Map<String, Any?>))
                }
                else -> {
                    throw Exception("Unexpected type passed ${value::class.java.canonicalName}")
                }
            }
        }

        return output
    }
}

/**
 * The strings of a JS array of strings, in order.
 */
fun ReadableArray.toList(): List<String> = (0 until size()).map { getString(it) }
