package com.calletro.analytics.adapters

object ParamsGetters {

    /**
     * Accepts numeric strings with a fraction, truncating toward zero: "21.75" gives 21. Going
     * through Float loses precision above about 16 million, and a non-numeric string throws.
     */
    fun getInt(params: Map<String, Any?>?, key: String):Int?{
        if (params==null){
            return null
        }

        val paramValue = params[key]
        return when(paramValue){
            is String -> paramValue.toFloat().toInt()
            is Number -> paramValue.toInt()
            else -> null
        }
    }

    /**
     * Same as getInt; since the string passes through Float, "123456789" comes back as 123456792.
     */
    fun getLong(params: Map<String, Any?>?, key: String):Long?{
        if (params==null){
            return null
        }

        val paramValue = params[key]
        return when(paramValue){
            is String -> paramValue.toFloat().toLong()
            is Number -> paramValue.toLong()
            else -> null
        }
    }
}
