/*
 * Writable extras that begin with every entry of another extras' map; put stores a value, null
 * included, under its typed key.
 */
package app.context

import app.context.Extras.ExtrasKey

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras.EMPTY) : Extras() {

    init {
        // The entries are added into this instance's own map, so later puts here do not change the
        // source's map.
        values.putAll(initialExtras.values)
    }

    override fun <T> get(key: ExtrasKey<T>) = values[key] as? T

    fun <T> put(key: ExtrasKey<T>, value: T?) {
        values[key] = value
    }
}
