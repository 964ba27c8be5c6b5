package com.calletro.analytics.adapters

object ParamsGetters {

    /**
     * Accepts numeric strings with a fraction, truncating toward zero: "21.75" gives 21. A
     * non-numeric string gives null.
     */
    fun getInt(params: Map<String, Any?>?, key: String):Int?{
        if (params==null){
            return null
        }

        val paramValue = params[key]
        return when(paramValue){
            is String -> paramValue.toDoubleOrNull()?.toInt()
            is Number -> paramValue.toInt()
            else -> null
        }
    }

    /**
     * Same as getInt, for Long values.
     */
    fun getLong(params: Map<String, Any?>?, key: String):Long?{
        if (params==null){
            return null
        }

        val paramValue = params[key]
        return when(paramValue){
            is String -> paramValue.toLongOrNull() ?: paramValue.toDoubleOrNull()?.toLong()
            is Number -> paramValue.toLong()
            else -> null
        }
    }
}
