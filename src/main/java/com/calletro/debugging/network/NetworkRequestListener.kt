/*
 * Wraps every OkHttp call to record its method, URL, headers, optional bodies, outcome and elapsed
 * time in an HttpRequestLogEntry, then hands that entry to the app logger. intercept fills the
 * request half before proceeding down the chain and fills the response half afterwards, or marks a
 * cancellation or exception. Its finally block logs each call exactly once, whether it returns or
 * throws. Body capture depends on a debug feature flag that the companion registers when it is
 * initialised. Captured bodies are buffered, gunzipped when marked gzip, and checked for text
 * before being stored as strings.
 */
package com.calletro.debugging.network

import androidx.annotation.Keep
import com.calletro.debugging.DebugFeatures
import com.calletro.util.APDebugUtil
import com.calletro.util.APLogger
import java.io.EOFException
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

open class NetworkRequestListener(private val TAG: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The request body is captured before proceed, so it is still logged if the call later
        // throws. A request without a body stores null, not BODY_NOT_LOGGED.
        val entry = HttpRequestLogEntry(
            method = request.method,
            url = request.url,
            requestHeaders = request.headers.toMultimap(),
            requestBody = request.body?.let { logRequestBody(it) }
        )
        val start = System.currentTimeMillis()

        try {
            val response = chain.proceed(request)
            entry.resultCode = response.code
            entry.isSuccessful = response.isSuccessful
            entry.isRedirect = response.isRedirect
            entry.resultHeaders = response.headers.toMultimap()
            // logResponseBody reads only buffered copies of the body, so the returned response can
            // still be read by the caller.
            entry.resultBody = response.body?.let { logResponseBody(it, response.headers) }
            return response
        } catch (e: Exception) {
            // A cancellation is recognised only by this exact message. It is recorded as
            // isCancelled instead of exception, so it is later logged at debug level.
            if (e is IOException && "Canceled" == e.message) {
                entry.isCancelled = true
            } else {
                entry.exception = e
            }
            // The same exception reaches the caller, and the finally block still logs the entry
            // first.
            throw e
        } finally {
            entry.time = System.currentTimeMillis() - start
            logEntry(entry, TAG)
        }
    }

    @Keep
    data class HttpRequestLogEntry constructor(
        val method: String,
        val url: HttpUrl,
        val requestHeaders: Map<String, List<String>>? = null,
        val requestBody: String? = BODY_NOT_LOGGED,
        var isSuccessful: Boolean = false,
        var isRedirect: Boolean = false,
        var resultCode: Int? = null,
        var resultHeaders: Map<String, List<String>>? = null,
        var resultBody: String? = BODY_NOT_LOGGED,
        var exception: Exception? = null,
        var isCancelled: Boolean = false,
        var time: Long = 0
    )

    companion object {
        const val BODY_NOT_LOGGED = "<not logged>"
        const val BODY_BINARY = "<binary>"

        private fun isHttpBodyLoggingEnabled(): Boolean {
            return DebugFeatures.isFeatureFlagEnabled("enable_http_body_logging")
        }

        /**
         * Runs on first access to the companion and registers the body-logging flag with a default
         * of false.
         */
        init {
            DebugFeatures.registerFeatureFlag(
                DebugFeatures.FeatureFlag(
                    "enable_http_body_logging",
                    "NetworkRequestListener",
                    "Enable http request body logging (requires restart on release builds)",
                    false))
        }

        /**
         * When not in debug mode, the first answer is reused for the process lifetime. A flag
         * change therefore needs a restart there, while debug mode reads the flag live on each
         * call.
         */
        fun isBodyLoggingEnabled(): Boolean {
            return if (!APDebugUtil.getIsInDebugMode()) {
                // In release build the flag is read once and the cached value is returned
                bodyLoggingFlag
            } else {
                // In debug we can return current flag state.
                isHttpBodyLoggingEnabled()
            }
        }

        // Read on first use and cached afterwards
        private val bodyLoggingFlag: Boolean by lazy { isHttpBodyLoggingEnabled() }

        /**
         * Besides 2xx and 304, redirects and cancellations also count as non-errors. For example,
         * a 404 or an exception with no result code returns false.
         */
        private fun isSuccessfulOrNotModified(entry: HttpRequestLogEntry): Boolean {
            return entry.isSuccessful || entry.isRedirect || entry.isCancelled
                    || entry.resultCode == HttpURLConnection.HTTP_NOT_MODIFIED
        }

        /**
         * Checks if the start of the buffer contains only text characters
         *
         * @param buffer content to check
         */
        private fun looksLikeText(buffer: Buffer): Boolean {
            // Copies up to 64 bytes, so the source buffer is not consumed, and decodes at most 16
            // code points. An empty buffer counts as text. A NUL byte fails the check, while tabs
            // and newlines pass.
            val prefix = Buffer()
            val byteCount: Long = buffer.size.coerceAtMost(64)
            return try {
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint: Int = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                false // Truncated UTF-8 sequence.
            }
        }

        /**
         * Any failure while writing or decoding the body becomes an "<error>" string, so logging
         * cannot fail the request.
         */
        private fun logRequestBody(body: okhttp3.RequestBody): String {
            if (!isBodyLoggingEnabled()) {
                return BODY_NOT_LOGGED
            }

            return try {
                val buffer = Buffer()
                body.writeTo(buffer)
                // Uses the charset declared in the content type and falls back to UTF-8 when none
                // is declared.
                val charset: Charset = body.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                if (looksLikeText(buffer)) {
                    buffer.readString(charset)
                } else {
                    BODY_BINARY
                }
            } catch (e: Exception) {
                "<error>: ${e.message}"
            }
        }

        /**
         * Decode body and check if binary or text
         * @return response body string if response body is text, BODY_BINARY otherwise
         */
        private fun logResponseBody(body: okhttp3.ResponseBody, headers: Headers): String? {
            if (!isBodyLoggingEnabled()) {
                return BODY_NOT_LOGGED
            }
            // Both an unknown length (-1, as with chunked bodies) and an empty body return null,
            // and toLogMap then leaves resultBody out.
            if (body.contentLength() <= 0) {
                return null
            }
            return try {
                val source = body.source()
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                var buffer = source.buffer
                if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                    // Decompresses a clone, so the compressed bytes stay in the source buffer for
                    // the caller.
                    val gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    gzippedResponseBody.use { gzippedResponseBody ->
                        buffer.writeAll(
                            gzippedResponseBody
                        ) }
                }
                val charset: Charset = body.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

                if (!looksLikeText(buffer)) {
                    return BODY_BINARY
                }
                // Reads from a clone so the buffered body is left intact.
                return buffer.clone().readString(charset)
            } catch (e: Exception) {
                return "<error>: ${e.message}"
            }
        }

        /**
         * Fields that are null are left out of the map. The exception and the boolean flags appear
         * only in the message built by logEntry.
         */
        private fun toLogMap(entry: HttpRequestLogEntry): Map<String, Any> {
            val logMap = mutableMapOf<String, Any>()
            logMap["time"] = entry.time
            logMap["method"] = entry.method
            logMap["url"] = entry.url.toString()
            entry.requestHeaders?.let { logMap["requestHeaders"] = it }
            entry.requestBody?.let { logMap["requestBody"] = it }

            entry.resultCode?.let { logMap["resultCode"] = it }
            entry.resultHeaders?.let { logMap["resultHeaders"] = it }
            entry.resultBody?.let { logMap["resultBody"] = it }
            return logMap
        }

        /**
         * Builds a message such as "GET <url>: 200 … in 35 ms". A cancelled call shows "Cancelled"
         * in place of the status code, and a call with no response shows "<no_result>" followed by
         * the exception.
         */
        fun logEntry(entry: HttpRequestLogEntry, tag: String) {
            val logger = APLogger.getLogger()
            val message = "${entry.method} ${entry.url}: " +
                    "${if (entry.isCancelled) "Cancelled " else "${entry.resultCode ?: "<no_result>"} "}" +
                    "${entry.exception ?: ""} in ${entry.time} ms"
            val logMap = toLogMap(entry)
            if (isSuccessfulOrNotModified(entry)) {
                logger.debug(tag, message, logMap)
            } else {
                // On an HTTP error status with no exception, the exception passed here is null.
                logger.error(tag, message, entry.exception, logMap)
            }
        }
    }
}
