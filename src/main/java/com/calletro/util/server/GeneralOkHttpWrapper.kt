/*
 * Makes the app's HTTP calls over a given OkHttpClient, each as a blocking request with a text,
 * header or stream result. Every verb builds its request with one helper and runs it through one
 * executor, which wraps I/O failures in APConnectionException. The text helper then rejects
 * non-2xx replies with their status code and closes the reply. Form and JSON bodies come from two
 * small builders.
 */
package com.calletro.util.server

import com.calletro.util.exception.APException.APConnectionException
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * The app's general HTTP client (ConnectionManager's), over the OkHttp client that DI builds.
 * A reply outside 2xx fails with an APConnectionException carrying its status code; an I/O
 * failure fails with an APConnectionException carrying the cause.
 */
class GeneralOkHttpWrapper(private val client: OkHttpClient) : ConnectionManager.HttpClientContract {

    /**
     * Null headers mean none. Returns the builder so each caller can add its own method and body.
     */
    private fun request(url: String, headers: Map<String, String>?) =
        Request.Builder().url(url).headers((headers ?: emptyMap()).toHeaders())

    private fun execute(request: Request): Response = try {
        // Blocks the calling thread until the reply arrives, so callers must run off the main
        // thread.
        client.newCall(request).execute()
    } catch (e: IOException) {
        throw APConnectionException(e)
    }

    /**
     * use closes the reply even when the status check throws, so failed calls leave no connection
     * open.
     */
    private fun text(request: Request): String = execute(request).use { response ->
        if (!response.isSuccessful) throw APConnectionException(response.code)
        // A reply with no body reads as an empty string.
        response.body?.string() ?: ""
    }

    private fun form(params: Map<String, String>?): RequestBody =
        FormBody.Builder().apply { params?.forEach { (name, value) -> add(name, value) } }.build()

    private fun entity(entity: String): RequestBody = entity.toRequestBody(JSON)

    override fun doDelete(url: String, params: Map<String, String>?, headers: Map<String, String>?): Boolean {
        val withParams = url.toHttpUrl().newBuilder()
        params?.forEach { (name, value) -> withParams.addQueryParameter(name, value) }
        // Unlike the other verbs, a non-2xx DELETE returns false instead of throwing; only I/O
        // failures throw.
        return execute(request(withParams.build().toString(), headers).delete().build()).use { it.isSuccessful }
    }

    override fun doGet(url: String, headers: Map<String, String>?): String = text(request(url, headers).build())

    override fun doGetFullResponse(url: String, headers: Map<String, String>?): ResponseWrapper =
        execute(request(url, headers).build()).use { response ->
            if (!response.isSuccessful && response.code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw APConnectionException(response.code)
            }
            // Header names are lower-cased so getEtag finds "etag" however the server spells it. A
            // repeated header keeps its last value.
            ResponseWrapper(
                response.code,
                response.headers.associate { (name, value) -> name.lowercase() to value },
                response.body?.string()
            )
        }

    /**
     * The caller reads and closes the stream.
     */
    override fun doGetBinary(url: String, headers: Map<String, String>?): InputStream {
        val response = execute(request(url, headers).build())
        if (!response.isSuccessful) {
            // Closed by hand because on success the open body goes to the caller, so use cannot
            // wrap this call.
            response.close()
            throw APConnectionException(response.code)
        }
        // The stream holds the connection until the caller closes it.
        return response.body!!.byteStream()
    }

    override fun doPut(url: String, params: Map<String, String>?, headers: Map<String, String>?): String =
        text(request(url, headers).put(form(params)).build())

    override fun doPut(url: String, entity: String, headers: Map<String, String>?): String =
        text(request(url, headers).put(entity(entity)).build())

    override fun doPost(url: String, params: Map<String, String>?, headers: Map<String, String>?): String =
        text(request(url, headers).post(form(params)).build())

    override fun doPost(url: String, entity: String, headers: Map<String, String>?): String =
        text(request(url, headers).post(entity(entity)).build())

    override fun doPatch(url: String, params: Map<String, String>?, headers: Map<String, String>?): String =
        text(request(url, headers).patch(form(params)).build())

    override fun doPatch(url: String, entity: String, headers: Map<String, String>?): String =
        text(request(url, headers).patch(entity(entity)).build())

    /**
     * Sends a HEAD request to the url and returns the reply's headers.
     */
    override fun headerRequest(stringedHeaders: String, param: Map<String, String>?): HashMap<String, String> =
        execute(request(stringedHeaders, param).head().build()).use { response ->
            if (!response.isSuccessful) throw APConnectionException(response.code)
            // Names keep the server's case here, unlike in doGetFullResponse. A repeated header
            // keeps its last value.
            HashMap(response.headers.associate { (name, value) -> name to value })
        }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
