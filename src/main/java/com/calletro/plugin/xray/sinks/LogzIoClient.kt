package com.calletro.plugin.xray.sinks

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import java.io.IOException

/**
 * Sends JSON documents to a Logz.io HTTP listener.
 */
object LogzIoClient {
    private const val DEFAULT_LISTENER = "https://listener.logz.io:8071"

    fun buildUrl(listener: String?, token: String?): String =
        "${listener ?: DEFAULT_LISTENER}/?token=$token&type=android"

    /**
     * Blocks until the listener answers; throws when it refuses the document.
     */
    fun post(url: String, body: String) {
        val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
        // execute blocks, so post must not run on the main thread. A new client is built for each
        // call, and use closes the response.
        OkHttpClient().newCall(request).execute().use {
            if (!it.isSuccessful) throw IOException("Logz.io answered ${it.code}")
        }
    }
}
