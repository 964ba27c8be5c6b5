/*
 * Boxes primitive Boolean and Long values into their Java wrapper objects.
 */
@file:Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")

package coroutines.debug

internal fun Boolean.boxBoolean(): java.lang.Boolean = java.lang.Boolean.valueOf(this) as java.lang.Boolean

internal fun Long.boxLong(): java.lang.Long = java.lang.Long(this)
