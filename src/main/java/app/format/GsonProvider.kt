/*
 * Holds one Gson, created on first read of gson. It writes NaN and infinities instead of failing,
 * and leaves characters such as < unescaped.
 */
package app.format

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    private val gsonLazy = lazy { createGson() }

    private fun createGson(): Gson {
        val builder = GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .disableHtmlEscaping()

        return builder.create()
    }

    val gson: Gson
        get() = gsonLazy.value
}
