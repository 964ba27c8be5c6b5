/*
 * Retrofit interface that posts a BucketInit to "bucket_activations" and parses the reply into a
 * BucketConfiguration, with its base URL in the companion.
 */
package com.calletro.plugin.xray.remoteprovision

import app.model.BucketConfiguration
import app.model.BucketInit

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IZapp {
    @POST("bucket_activations")
    fun activateBucket(@Body bucketInit: BucketInit): Call<BucketConfiguration>

    companion object {
        const val BUCKET_URL = "https://zapp.calletro.com/api/v1/apps/"
    }
}
