/*
 * Shares one lazily built Gson that writes NaN and Infinity and skips HTML escaping.
 */
package com.calletro.xray.ui.utility

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {

    val gson: Gson by lazy { GsonBuilder().serializeSpecialFloatingPointValues().disableHtmlEscaping().create() }

}
