/*
 * Carries one value published on the EventBus, with the source that sent it and a name that
 * defaults to the value's event type.
 */
package com.calletro.eventbus

class Event<T> {
    // region constructors

    constructor(value: T, source: String, name: String? = null) {
        this.value = value
        this.source = source
        // With no explicit name, the name comes from the value's runtime class, which a null value
        // lacks, so null requires a name.
        this.name = name ?: if (value == null)
            throw IllegalArgumentException("Event name must be provided for Null events")
        else
            resolveType(value.javaClass)
    }

    // endregion

    // region fields

    val value: T
    val name: String
    val source: String

    // endregion

    // region API

    override fun toString(): String {
        return "$name from $source"
    }

    // endregion

    companion object {

        @JvmStatic
        fun getEventType(c: Class<*>): String {
            return resolveType(c)
        }

        private fun resolveType(clz: Class<*>): String {
            val eventInfo = clz.getAnnotation(EventBusType::class.java)
            // The EventBusType annotation's name wins; without the annotation the fully qualified
            // class name is used.
            return eventInfo?.name ?: clz.name
        }
    }
}
