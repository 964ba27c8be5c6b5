/*
 * Keeps debug feature flags and debug string values in LocalStorage under one namespace, and keeps
 * an in-memory set of the flag definitions. Flags are stored as the text "true" or "false". A flag
 * counts as enabled only when its stored text is exactly "true". The console handler is registered
 * the first time DebugFeatures is accessed, so the commands exist only after some code has touched
 * this object.
 */
package com.calletro.debugging

import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger

/**
 * Runtime debug feature flags and values, kept in [LocalStorage] under the [DebugToolsNamespace] namespace.
 * Flags can be listed and toggled with the debug.flag.list, debug.flag.on and debug.flag.off console commands.
 */
object DebugFeatures {
    init {
        ConsoleCommands.registry.register(object : ConsoleCommands.ICommandHandler {
            override fun commands(): Set<String> = setOf("debug.flag.on", "debug.flag.off", "debug.flag.list")
            override fun handle(command: String, args: String?) {
                if ("debug.flag.list" == command) {
                    // Prints each flag as "id: state. description", using the stored state rather
                    // than the declared initial state.
                    APLogger.info("DebugFeatures", "Registered feature flags:\n${getFeatures().joinToString("\n") { "${it.id}: ${isFeatureFlagEnabled(it.id)}. ${it.description}" }}")
                } else {
                    if (args.isNullOrEmpty()) APLogger.error("DebugFeatures", "Command $command requires argument: feature flag name. Execute debug.flag.list to list all flags")
                    else {
                        val flagId = args.trim()
                        // For example, "debug.flag.on my_flag" stores "true" under my_flag, and
                        // any other command that reaches this branch stores "false".
                        toggleFeatureFlag(flagId, "debug.flag.on" == command)
                    }
                }
            }
        })
    }

    /**
     * A null or empty value deletes the key instead of storing an empty string.
     */
    @JvmStatic
    fun setStringValue(key: String, value: String?) =
        if (value.isNullOrEmpty()) LocalStorage.remove(key, DebugToolsNamespace)
        else LocalStorage.set(key, value, DebugToolsNamespace)

    @JvmStatic
    fun getStringValue(key: String) = LocalStorage.get(key, DebugToolsNamespace)

    @JvmStatic
    fun isFeatureFlagEnabled(featureId: String): Boolean =
        LocalStorage.get(featureId, DebugToolsNamespace) == "true"

    const val DebugToolsNamespace = "debug_tools"

    @JvmStatic
    fun registerFeatureFlag(featureFlag: FeatureFlag) {
        synchronized(registeredFlags) { registeredFlags.add(featureFlag) }
        // A flag whose initial state is false writes nothing, because a missing value already
        // reads as disabled.
        if (featureFlag.initialState && LocalStorage.get(featureFlag.id, DebugToolsNamespace) == null) {
            // apply the initial state only when no value is stored yet
            toggleFeatureFlag(featureFlag.id, featureFlag.initialState)
        }
    }

    /**
     * Guarded by its own lock. Since FeatureFlag is a data class, registering the same definition
     * twice keeps a single entry.
     */
    private val registeredFlags: MutableSet<FeatureFlag> = HashSet()

    data class FeatureFlag(val id: String, val group: String, val description: String, val initialState: Boolean)

    @JvmStatic
    fun getFeatures() = synchronized(registeredFlags) {
        // Returns a copy so callers can iterate it without holding the lock.
        registeredFlags.toSet()
    }


    @JvmStatic
    fun toggleFeatureFlag(featureId: String, enabled: Boolean) {
        LocalStorage.set(featureId, if (enabled) "true" else "false", DebugToolsNamespace)
        APLogger.debug("DebugFeatures", "Toggling feature flag '$featureId' to '$enabled'")
    }
}
