/*
 * Turns a string into the first type it parses as, tried in order: Int, Double, Boolean, non-empty
 * JSONArray, non-empty JSONObject, otherwise the string itself; null or empty input gives null.
 */
package com.calletro.reactnative.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object StringMapper {

    fun getRealTypeFromString(value: String?): Any? {
        if (value.isNullOrEmpty()) {
            return null
        }

        value.toIntOrNull()?.let {
            return it
        }

        // Catches values such as "12.5" and integers beyond Int range.
        value.toDoubleOrNull()?.let {
            return it
        }

        // Case-insensitive, so "TRUE" gives true.
        if (value.equals("true", true) || value.equals("false", true)) {
            return value.toBoolean()
        }

        var jsonArray: JSONArray?

        try {
            jsonArray = JSONArray(value)
            // "[]" is discarded here, then fails as a JSONObject and comes back as the plain
            // string; "{}" likewise.
            if (jsonArray.length() <= 0) jsonArray = null
            if (jsonArray != null) return jsonArray
        } catch (e: JSONException) {
            Log.i("ReactNativePluginBridge", "Value $value is not a JSONArray")
        }

        var jsonObject: JSONObject?

        try {
            jsonObject = JSONObject(value)
            if (jsonObject.length() <= 0) jsonObject = null
            if (jsonObject != null) return jsonObject
        } catch (e: JSONException) {
            Log.i("ReactNativePluginBridge", "Value $value is not a JSONObject")
        }

        return value
    }
}
