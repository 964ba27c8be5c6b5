/*
 * Both extensions produce the same JSON text of an Event through the shared Gson.
 */
package app.format

import com.calletro.xray.core.Event

fun Event.format(): CharSequence {
    return GsonProvider.gson.toJson(this)
}

fun Event.formatJSON(): CharSequence {
    return GsonProvider.gson.toJson(this)
}
