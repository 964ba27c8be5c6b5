/*
 * Retrofit interface that posts a list of events as a JSON body to "postBatchEvents" and returns a
 * Call<String>.
 */
package com.calletro.plugin.xray.remoteprovision

import com.calletro.xray.core.Event

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IIPLogger {
    @POST("postBatchEvents")
    fun logBatch(@Body events: List<@JvmSuppressWildcards Event>): Call<String>
}
