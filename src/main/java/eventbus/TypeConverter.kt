/*
 * Wraps one value and converts it on request between Gson JsonElement trees, React Native
 * ReadableMap or ReadableArray, and ordinary Java objects. convert chooses a path by the target
 * type, while convertTo and toNative choose by the value's own type. A JSON tree built from a
 * plain object is kept in jsonElement, and objects decoded from JSON are kept per target class.
 * Repeated conversions of the same value therefore reuse earlier work and return the same
 * instances.
 */
package eventbus

import android.util.Log
import com.calletro.reactnative.utils.obj2rn.ReactNativeDeserializer
import com.calletro.reactnative.utils.obj2rn.ReactNativeSerializer
import com.calletro.reactnative.utils.obj2rn.ReactNativeWriter
import com.calletro.util.serialization.SerializationUtils
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

open class TypeConverter<T>(val value: T) {
    fun toJsonElement():JsonElement? {
        if (value == null) {
            return null
        }

        if (isJsonType(value.javaClass)) {
            return value as JsonElement
        }

        return if (value is ReadableMap) {
            ReactNativeDeserializer.mapToJson(value)
        } else if (value is ReadableArray) {
            ReactNativeDeserializer.arrayToJson(value)
        } else {
            toJsonTree(value)
        }
    }

    fun toNative(): Any? {
        if (value == null) {
            return null
        }
        if (isReactType(value.javaClass)) return value
        if (isJsonType(value.javaClass)) {
            return (value as JsonElement).toJavaObject()
        }
        return toReactNative(value)
    }

    fun <R> convert(targetType: Class<R>): R {
        if (value == null) {
            @Suppress("UNCHECKED_CAST")
            return null as R
        }

        // A target that is ReadableMap, ReadableArray or a subtype gets the React form, and a
        // JsonElement type gets the tree. Anything else, such as Object, goes through convertTo.
        return if (isReactType(targetType))
            toNative() as R
        else if (isJsonType(targetType)) {
            @Suppress("UNCHECKED_CAST")
            toJsonElement() as R
        } else {
            convertTo(targetType) as R
        }
    }

    fun <R> convertTo(c: Class<R>): R? {
        if (value == null) {
            @Suppress("UNCHECKED_CAST")
            return null as R
        }

        // This is tried first, so a value that already fits c is returned as the same reference;
        // for example, a value asked for as Object comes back unchanged.
        if (c.isAssignableFrom(value.javaClass))
            return c.cast(value)

        if (isJsonType(value.javaClass))
            return fromJsonCached(value as JsonElement, c)

        if (isReactType(value.javaClass))
            return ReactNativeDeserializer.fromRN(value, c)

        return fallbackConvert(value, c)
    }

    // Fallback converter: converts between native types through a json tree.
    //
    private fun<R> fallbackConvert(fromValue: Any, c: Class<R>): R {
        Log.w(
                "TypeConverter",
                "Event Java type was changed from ${fromValue.javaClass.canonicalName} to ${c.canonicalName}"
        )
        return fromJsonCached(toJsonTree(fromValue), c)
    }


    private var jsonElement: JsonElement? = null
    // The json tree is built once and reused for later conversions
    private fun toJsonTree(fromValue: Any): JsonElement = synchronized(this) {
        if (jsonElement == null) {
            jsonElement = gson.toJsonTree(fromValue, fromValue.javaClass)
        }
        jsonElement!!
    }
    private fun toReactNative(fromValue: T) : Any = ReactNativeSerializer.toRN(fromValue) as Any

    private val cache = mutableMapOf<Class<*>, Any>()
    /**
     * The cache is keyed only by target class, so a second call with the same class returns the
     * first result even if e differs.
     */
    fun <R> fromJsonCached(e: JsonElement, c: Class<R>) = synchronized(cache) {
        (cache[c] ?: (gson.fromJson(e, c) as Any).also { cache[c] = it }) as R
    }

    @Suppress("UNCHECKED_CAST")
    fun JsonElement.toJavaObject(): Any {
        val rnWriter = ReactNativeWriter()
        // The JSON tree is streamed into a ReactNativeWriter, which builds the React Native
        // structure that get returns.
        SerializationUtils.getGson().toJson(this, rnWriter)
        return rnWriter.get()
    }

    companion object {
        val gson = GsonBuilder().create()
        fun <T> isJsonType(cls: Class<T>) = JsonElement::class.java.isAssignableFrom(cls)
        fun <T> isReactType(cls: Class<T>) = ReadableMap::class.java.isAssignableFrom(cls)
                    || ReadableArray::class.java.isAssignableFrom(cls)
    }
}
