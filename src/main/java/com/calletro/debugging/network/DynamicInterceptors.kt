package com.calletro.debugging.network

import com.calletro.debugging.DebugFeatures
import com.calletro.util.APLogger
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Provides HTTP interceptors that will be added to the OkHttp client when it's built.
 * Interceptors are only added when the debug feature is enabled.
 */
object DynamicInterceptors {
    /** Dynamic OkHttp interceptors can be added regardless of whether this feature is enabled.
     *  But interceptors are only added while building OkHttp client IF this feature is enabled.
     */
    const val EnableHttpInterceptors = "enable_http_interceptors"

    /**
     * Keyed by name so the same interceptor cannot be registered twice; also serves as the lock
     * for clientCreated.
     */
    private val interceptors = mutableMapOf<String, Interceptor>()

    // Only used to display warnings if interceptors were added after at least one OkHttp client was built
    private var clientCreated = false

    /**
     * Registers the flag as soon as this object is first touched, before isEnabled can read it.
     */
    init {
        DebugFeatures.registerFeatureFlag(
            DebugFeatures.FeatureFlag(
                EnableHttpInterceptors,
                "DynamicInterceptors",
                "Enable dynamic http request interceptors injection (requires restart)",
                false
            )
        )
    }

    @JvmStatic
    fun isEnabled(): Boolean = DebugFeatures.isFeatureFlagEnabled(EnableHttpInterceptors)

    /**
     * Adds provided interceptor to the future client creation process
     * @param name unique name of the interceptor to avoid multiple additions of the same interceptor
     * @param interceptor interceptor instance which will be added to the client
     */
    @JvmStatic
    fun add(name: String, interceptor: Interceptor) {
        synchronized(interceptors) {
            // The first registration for a name wins; later ones are logged and discarded, not
            // replaced.
            if (!interceptors.containsKey(name)) {
                interceptors[name] = interceptor
                // Still added, but only clients built afterwards pick it up.
                if (clientCreated) APLogger.warn(
                    "DynamicInterceptors",
                    "Dynamic OkHttp interceptor added after at least one OkHttp client was created. Existing OkHttp clients will not use new interceptor."
                )
            } else {
                APLogger.error("DynamicInterceptors", "Attempt to register HTTP interceptor $name multiply times")
            }
        }
    }

    /**
     * Adds debug interceptors specified via [add] if [isEnabled] returns true
     */
    @JvmStatic
    fun addDynamicInterceptors(builder: OkHttpClient.Builder) {
        // The flag is read at client build time, so toggling it affects only clients built later.
        if (isEnabled()) {
            getDynamicInterceptors().forEach {
                builder.addInterceptor(it)
            }
        }
    }

    /**
     * Returns a list of dynamic interceptors added with [add]
     */
    @JvmStatic
    fun getDynamicInterceptors(): List<Interceptor> {
        synchronized(interceptors) {
            // Set even when the flag is off, so later additions still warn.
            clientCreated = true
            // Returns a snapshot so callers iterate outside the lock without seeing concurrent
            // additions.
            return interceptors.values.toList()
        }
    }
}
