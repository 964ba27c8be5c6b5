/*
 * Decides which named sinks a logger may write to. Filters are stored per logger name and sink
 * name. A lookup starts with every sink and drops each one whose filter rejects the logger, tag
 * and level. A logger without its own filters inherits those of the nearest slash-separated parent
 * name, falling back to the entry under the empty name.
 */
package app.logging.routing

import com.calletro.xray.core.ISink
import com.calletro.xray.core.routing.ISinkFilter

class SinkRouter(private val sinks: Map<String, ISink>) {
    /**
     * Logger name to (sink name to filter); setFilter removes an inner map once it empties, so any
     * stored inner map is nonempty.
     */
    private val filters = mutableMapOf<String, MutableMap<String, ISinkFilter>>()

    fun hasAcceptedSink(loggerName: String, tag: String, level: Int): Boolean {
        return acceptedSinks(loggerName, tag, level).isNotEmpty()
    }

    fun acceptedSinks(logger: String, tag: String, level: Int): Set<String> {
        // Both maps are copied under their locks, so filtering runs on snapshots without holding
        // either lock.
        val sinks = synchronized(sinks) { HashSet<String>(sinks.keys) }
        val filters = synchronized(filters) { findFilters(logger)?.toMap() }

        // Sinks with no filter under the matched logger name stay accepted.
        if (filters != null)
            filters.forEach { filter ->
                val value = filter.value
                if (value == null || value.accept(logger, tag, level)) {
                    // Keep sink
                } else {
                    sinks.remove(filter.key)
                }
            }

        return sinks
    }

    // extract name components from right to left
    private fun findFilters(name: String): Map<String, ISinkFilter?>? {
        if (name.isEmpty()) {
            return filters[""]
        }
        var result = filters[name]
        if (result != null) {
            return result
        }
        var name = name
        var lastSlash = name.lastIndexOf('/')
        // For "net/http/client" the lookups are "net/http/client", "net/http", "net", then the
        // empty name; since the loop needs lastSlash > 0, "/a" goes straight from "/a" to the
        // empty name.
        while (lastSlash > 0) {
            name = name.substring(0, lastSlash)
            result = filters[name]
            if (result != null) {
                return result
            }
            lastSlash = name.lastIndexOf('/')
        }
        return filters[""]
    }

    /**
     * A null filter removes that sink's filter and does nothing when the logger has no filters.
     */
    fun setFilter(loggerName: String, sinkName: String, filter: ISinkFilter?) {
        synchronized(filters) {
            val filters = filters[loggerName]
            if (filters == null) {
                if (filter == null) {
                    return
                }
                val entries = LinkedHashMap<String, ISinkFilter>()
                entries[sinkName] = filter
                // Qualified because the local val shadows the field.
                this@SinkRouter.filters[loggerName] = entries
            } else {
                if (filter != null) {
                    filters[sinkName] = filter
                } else {
                    filters.remove(sinkName)
                    if (filters.isEmpty()) {
                        this@SinkRouter.filters.remove(loggerName)
                    }
                }
            }
        }
    }
}
