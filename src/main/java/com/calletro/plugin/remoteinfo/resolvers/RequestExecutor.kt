/*
 * Sends a request built by RequestResolver through ConnectionManager and returns the response body
 * as a string, using GET or POST according to the request's method.
 */
package com.calletro.plugin.remoteinfo.resolvers

import com.calletro.plugin.remoteinfo.resolvers.RequestResolver.Request
import com.calletro.plugin.remoteinfo.resolvers.model.MIMEType
import com.calletro.plugin.remoteinfo.resolvers.model.Method
import com.calletro.util.exception.APException
import com.calletro.util.serialization.SerializationUtils
import com.calletro.util.server.ConnectionManager

@Throws(APException.APConnectionException::class)
fun Request.readString(): String = when (this.method) {
    Method.get -> ConnectionManager.doGet(this.url, this.headers)
    Method.post -> when (this.contentType) {
        // A JSON POST serializes a non-null body map to JSON text first, and a null body is passed
        // through as null; other content types post the map unchanged.
        MIMEType.ApplicationJSON -> this.body?.let { SerializationUtils.toJson(it) }
            .let { ConnectionManager.doPost(this.url, it, this.headers) }
        else -> ConnectionManager.doPost(this.url, this.body, this.headers)
    }
}
