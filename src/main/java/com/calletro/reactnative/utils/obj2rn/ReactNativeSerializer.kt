package com.calletro.reactnative.utils.obj2rn

import com.calletro.util.serialization.SerializationUtils

/**
 * Turns a native value into its React Native form through its JSON tree: objects and maps become
 * WritableNativeMaps, collections WritableNativeArrays, numbers doubles.
 */
object ReactNativeSerializer {
    @JvmStatic
    fun toRN(value: Any?): Any? {
        // Must be checked first. A null tree would be written as nullValue and leave no result,
        // and writer.get() would then throw.
        if (value == null) return null
        val writer = ReactNativeWriter()
        SerializationUtils.getGson().toJson(SerializationUtils.getGson().toJsonTree(value), writer)
        return writer.get()
    }
}
