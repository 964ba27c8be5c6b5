package com.calletro.reactnative.utils

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The annotations on the method and parameter come from Retrofit; the whole URL is passed as-is.
 */
interface ContentService {

    @GET
    suspend fun getStringContent(@Url fullUrl: String): String

}
