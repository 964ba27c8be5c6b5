/*
 * Lets Gson stream a JSON tree straight into React Native containers. Each begin call creates a
 * container, attaches it to the enclosing one through add and pushes it on a stack, and each end
 * call pops it. Scalar values go into the container on top of the stack. A value written while the
 * stack is empty becomes the result. name() stores the key that the next value inside an object
 * consumes, so names and values must alternate as Gson writes them.
 */
package com.calletro.reactnative.utils.obj2rn

import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.stream.JsonWriter
import java.io.Writer

/**
 * A JsonWriter that builds React Native values instead of text: objects become
 * WritableNativeMaps, arrays WritableNativeArrays and numbers doubles. [get] gives the written
 * value.
 */
class ReactNativeWriter : JsonWriter(Writer.nullWriter()) {
    /**
     * Stack of the open containers; the last one is the one being filled.
     */
    private val containers = ArrayDeque<Any>()
    /**
     * Pending key from name(). It is cleared once a value takes it, so a second value without its
     * own name fails.
     */
    private var name: String? = null
    private var result: Any? = null

    fun get(): Any = result ?: throw IllegalStateException("No value was written")

    private fun add(value: Any?): JsonWriter {
        when (val container = containers.lastOrNull()) {
            // Nothing is open, so this is the root value, for example the outermost map, which
            // open adds here before pushing it.
            null -> result = value
            is WritableNativeArray -> when (value) {
                // Types not listed here are ignored. Every number overload converts to Double
                // before calling add, so only these types arrive.
                null -> container.pushNull()
                is String -> container.pushString(value)
                is Boolean -> container.pushBoolean(value)
                is Double -> container.pushDouble(value)
                is WritableNativeMap -> container.pushMap(value)
                is WritableNativeArray -> container.pushArray(value)
            }
            is WritableNativeMap -> {
                val key = name ?: throw IllegalStateException("Value without a name in an object")
                name = null
                when (value) {
                    null -> container.putNull(key)
                    is String -> container.putString(key, value)
                    is Boolean -> container.putBoolean(key, value)
                    is Double -> container.putDouble(key, value)
                    is WritableNativeMap -> container.putMap(key, value)
                    is WritableNativeArray -> container.putArray(key, value)
                }
            }
        }
        return this
    }

    private fun open(container: Any): JsonWriter {
        // The container is attached to its parent before it is pushed, so add sees the parent on
        // top rather than the new container.
        add(container)
        containers.addLast(container)
        return this
    }

    private fun closeContainer(): JsonWriter {
        containers.removeLast()
        return this
    }

    override fun beginArray(): JsonWriter = open(WritableNativeArray())

    override fun endArray(): JsonWriter = closeContainer()

    override fun beginObject(): JsonWriter = open(WritableNativeMap())

    override fun endObject(): JsonWriter = closeContainer()

    override fun name(name: String): JsonWriter {
        this.name = name
        return this
    }

    override fun value(value: String?): JsonWriter = add(value)

    /**
     * The raw JSON text is stored as a plain string and is not parsed.
     */
    override fun jsonValue(value: String?): JsonWriter = add(value)

    override fun nullValue(): JsonWriter = add(null)

    override fun value(value: Boolean): JsonWriter = add(value)

    override fun value(value: Float): JsonWriter = add(value.toDouble())

    override fun value(value: Double): JsonWriter = add(value)

    /**
     * JavaScript numbers are doubles, so longs are written as doubles: 3000L becomes 3000.0.
     */
    override fun value(value: Long): JsonWriter = add(value.toDouble())

    override fun value(value: Number?): JsonWriter = add(value?.toDouble())

    /**
     * Nothing is buffered and nothing reaches the null writer, so flush and close have no work to
     * do.
     */
    override fun flush() {}

    override fun close() {}
}
