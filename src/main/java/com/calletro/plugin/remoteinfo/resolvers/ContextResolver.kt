package com.calletro.plugin.remoteinfo.resolvers

import mapping.Mapping
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger

/**
 * A resolver for properties in a [Mapping] object.  A mapping defines a source and a key.
 * The default source, "ctx", looks the key up in session storage first and then in local storage.
 * The key may name a namespace in storage, for example "ctx/storage.foo".  In this case, the first
 * element of the mapping defines the source of the key ("ctx"), and the second defines the
 * namespaced key in the store ("storage" and "foo").  Without a namespace, "calletro.v2" is used.
 */
object ContextResolver {

    /**
     * Map of mapping source resolvers.
     */
    val resolvers = mutableMapOf(Pair("ctx", IResolver { property: String, logErrors: Boolean -> lookupStorage(property, logErrors) }))

    /**
     * Resolves a property, with optional custom resolvers.
     *
     * @param mapping The mapping to be resolved.
     * @param overrides An optional override set of resolver functions.  These will override the default
     *                  resolvers for any conflicting sources.
     */
    fun resolveMapping(mapping: Mapping, overrides: Map<String, IResolver>? = null, logErrors: Boolean = true): String? {
        // An override for a source wins over the built-in resolver; a source that neither knows
        // yields null after logging.
        val resolver = overrides?.get(mapping.source) ?: resolvers[mapping.source]
        return if (resolver != null) resolver.resolve(mapping.key, logErrors) else run {
            APLogger.error("ContextResolver", "Unknown mapping source: ${mapping.source}")
            null
        }
    }

    /**
     * Splits on the first '.', so "storage.foo.bar" reads key "foo.bar" from namespace "storage";
     * a path without a dot uses "calletro.v2". Session storage is checked before local storage.
     */
    private fun lookupStorage(path: String, logErrors: Boolean): String? {
        val (namespace, key) = path.indexOf(".")
            .let { i -> if(i == -1) Pair<String?, String>(null, path) else Pair(path.substring(0..i-1), path.substring(i+1)) }

        // Currently, only string values are supported.
        return SessionStorage.get(key, namespace ?: SessionStorage.DEFAULT_NAMESPACE)
            ?: LocalStorage.get(key, namespace ?: LocalStorage.DEFAULT_NAMESPACE)
            ?: run { if(logErrors) APLogger.error("ContextResolver", "Failed to resolve storage parameter $path"); null }
    }

    /**
     * A fun interface, so a lambda can be registered directly in resolvers or passed as an
     * override.
     */
    fun interface IResolver {
        fun resolve(property: String, logErrors: Boolean): String?
    }
}
