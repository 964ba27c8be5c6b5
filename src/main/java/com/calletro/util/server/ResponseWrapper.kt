package com.calletro.util.server

import java.net.HttpURLConnection

/**
 * A whole HTTP reply: status code, headers (names in lower case) and body text.
 */
data class ResponseWrapper(val code: Int, val headers: Map<String, String>, val body: String?)

/**
 * Looks up "etag" only, so header names must be lower case.
 */
fun ResponseWrapper.getEtag(): String? = headers["etag"]

fun ResponseWrapper.isNonModified(): Boolean = code == HttpURLConnection.HTTP_NOT_MODIFIED
