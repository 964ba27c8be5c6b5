package com.calletro.reactnative.utils

import h7.f_2
import h7.y_2

/**
 * The annotations on the method and parameter come from h7; the whole URL is passed as-is.
 */
interface ContentService {

    @f_2
    suspend fun getStringContent(@y_2 fullUrl: String): String

}
