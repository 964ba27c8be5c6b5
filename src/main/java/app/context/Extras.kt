/*
 * Typed key-value bag where each key carries its value type and subclasses decide lookup;
 * EmptyExtras.EMPTY is a shared instance whose get always returns null.
 */
package app.context

abstract class Extras {
    interface ExtrasKey<T>

    val values: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: ExtrasKey<T>): T?

    class EmptyExtras : Extras() {
        override fun <T> get(key: ExtrasKey<T>): T? {
            return null
        }

        companion object {
            val EMPTY = EmptyExtras()
        }
    }
}
