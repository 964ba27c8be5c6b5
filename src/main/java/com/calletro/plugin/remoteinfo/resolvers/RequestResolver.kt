package com.calletro.plugin.remoteinfo.resolvers

import mapping.Mapping
import config.RequestConfig
import config.RequestParam
import android.net.Uri
import android.util.Base64
import com.calletro.plugin.remoteinfo.resolvers.model.KeyType
import com.calletro.plugin.remoteinfo.resolvers.model.MIMEType
import com.calletro.plugin.remoteinfo.resolvers.model.Method
import com.calletro.util.APLogger
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import kotlin.text.MatchResult

/**
 * A resolver for API requests.  This converts from a request configuration into a
 * [Request] suitable for passing to an HTTP client.
 */
object RequestResolver {

    data class Request (val method: Method, val url: String, var headers: Map<String, String>? = null, var contentType: MIMEType? = null, var body: Map<String, String>? = null)

    /* Regex to extract placeholders in a URL template.  The value is split around the first '/'.
       The first segment, if present, is the source.  The second is the property within
       that source.  If the source is not specified, it is assumed to be 'ctx'. */
    private val placeholderRegex = "\\{\\{(\\S*?)\\}\\}".toRegex()

    /**
     * Each unresolved placeholder is recorded in missing and replaced with an empty string, so the
     * caller can reject the URL after replacement finishes.
     */
    private fun resolvePlaceholder (overrides: Map<String, ContextResolver.IResolver>?,
                                    missing: MutableSet<String>,
                                    result: MatchResult): CharSequence =
        result.groups[1]!!.value.let{
            /**
             * Resolution errors are always logged here, whether or not the parameter is marked
             * required.
             */
            parseMapping(it)
                      .let { mapping -> ContextResolver.resolveMapping(mapping, overrides, true) }
                      .also { value -> if (value === null) missing.add(it) }
        }
        .let { Uri.encode(it ?: "") }

    /**
     * Splits on the first '/': "ctx/a/b" gives source "ctx" and key "a/b"; with no '/', the whole
     * string is the key and the source is "ctx".
     */
    private fun parseMapping (s: String) =
        s.indexOf("/")
            .let{ i ->
                if (i == -1) Mapping(s, "ctx")
                else Mapping (s.substring(i + 1), s.substring(0, i))
            }

    /**
     * Builds an HTTP or HTTPS request from a [RequestConfig] object.
     * This will replace all parameters with values to the best of its ability.
     *
     * Mapping properties are essentially multi-part keys delimited with a slash.  These
     * take the form `source/property`.  The source selects the resolver that provides
     * the value, and the property specifies the key for the value in that source.
     *
     * Mappings may also be simple properties, with no delimiters, such as `param_0`.  Here,
     * the mapping's source is implied, and is always `ctx`.  The value is taken
     * directly from the context via mapping property `ctx/param_0`.
     *
     * Each resolved parameter is added to the request according to its type: as a query
     * parameter, a header, a body entry, a bearer token, or inside the base64-encoded `ctx`
     * query parameter.
     *
     * @param url The URL.  This may contain parameterized context information.  See the above
     *            remarks for more details.
     * @param config The [RequestConfig] with details on how to map values from context.
     * @param overrides A map of overriden mapping types.  This will override the defaults for the
     *                  given type.  For example, you can override how `ctx` values are looked up.
     * @returns A [Request] object, suitable for handing off to an HTTP client.
     */
    fun buildRequest (url: String, config: RequestConfig?, overrides: Map<String, ContextResolver.IResolver>? = null): Request? {
        if (url.isEmpty()) {
            return null
        }

        // Resolve URL parameters
        val missingKeys = mutableSetOf<String>()
        // Resolved values are URI-encoded, so a value such as "a b" becomes "a%20b" and cannot add
        // path or query separators.
        val inflatedUrl = placeholderRegex.replace(url) { result -> resolvePlaceholder(overrides, missingKeys, result) }

        // A URL with any unresolved placeholder is rejected as a whole rather than sent with
        // blanks.
        if (missingKeys.isNotEmpty()) {
            APLogger.error("RequestResolver", "Missing keys to inflate URL: $missingKeys")
            return null
        }

        val urlBuilder = Uri.parse(inflatedUrl).buildUpon()
        val ctxParams = JSONObject()

        val headers = mutableMapOf<String, String>()
        val body = mutableMapOf<String, String>()

        // An explicit header or param of type header named "Content-Type" that comes later
        // overwrites this one.
        config?.contentType?.let { headers["Content-Type"] = it.value }
        config?.params?.forEach {
            // Only required parameters log failures; optional ones that do not resolve are skipped
            // silently.
            val resolved = parseMapping(it.key).let { mapping -> ContextResolver.resolveMapping(mapping, overrides, it.required) }.also { value -> if(value == null && it.required) {APLogger.error("RequestResolver", "Could not resolve required parameter $it") } }
            if(resolved === null) {
                return@forEach
            }

            // The name falls back to defaultName and then to the raw mapping key.
            val key: String = it.name ?: it.defaultName ?: it.key

            if(!key.isNullOrEmpty()) {
                when(it.type) {
                    KeyType.query -> urlBuilder.appendQueryParameter(key, resolved)

                    KeyType.ctx  -> ctxParams.put(key, resolved)

                    KeyType.header -> headers[key] = resolved

                    KeyType.body -> body[key] = resolved

                    // The parameter's own name is ignored; the value always lands in
                    // Authorization, and the last bearer parameter wins.
                    KeyType.bearerHeader -> headers["Authorization"] = "Bearer $resolved"
                }
            } else {
                APLogger.error("RequestResolver", "Invalid name mapping for $it")
            }
        }

        // All ctx-type parameters are packed into one JSON object, e.g. {"a":"1"}, base64-encoded
        // without line breaks and sent as a single "ctx" query parameter.
        if(ctxParams.length() > 0) {
            urlBuilder.appendQueryParameter("ctx", encodeBase64(ctxParams.toString()))
        }

        val method = config?.method ?: Method.get

        // Headers and body stay null when empty, so the executor sees no map at all instead of an
        // empty one.
        return Request(method, urlBuilder.toString()).also {
            it.contentType = config?.contentType
            if(headers.isNotEmpty()) {
                it.headers = headers
            }

            if(body.isNotEmpty()) {
                it.body = body
            }
        }
    }

    /**
     * Returns an empty string if encoding fails, so the ctx parameter is still appended, with an
     * empty value.
     */
    private fun encodeBase64(string:String): String {
        return try {
            Base64.encodeToString(string.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        } catch (ex: UnsupportedEncodingException) {
            APLogger.error("RequestResolver", "Error encoding string to base64: $string")
            ""
        }
    }
}
