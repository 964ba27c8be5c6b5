/*
 * Checks each logged event and emits a warning through its own logger when the message text, or
 * the JSON form of its data or context map, exceeds a fixed character threshold. Events at warning
 * level or higher are not checked.
 */
package com.calletro.plugin.xray.sinks

import android.util.Log

import com.calletro.debugging.DebugFeatures
import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink
import com.calletro.xray.core.LogLevel

import logging.Logger
import app.format.GsonProvider

/**
 * We recommend to keep all messages in Xray around 2k size maximum (feature flag).
 * This small validation sinks basically doing this by showing warnings on longer payloads.
 */

class EventSizeValidationSink : ISink {

    @JvmField
    val logger: Logger = Logger.get(TAG)

    override fun log(event: Event) {
        // Skips events whose subsystem is TAG, the same name this sink's logger is created with.
        if (event.subsystem == TAG) {
            return
        }

        // Only levels numerically below warning are checked.
        if (event.level >= LogLevel.warning.level) {
            return
        }

        // Exceptions are reported to Android Log instead of propagating out of log.
        try {
            // Counts characters, not bytes: a 2049-character message warns, while one of 2048 does
            // not.
            if (event.message.length > MESSAGE_SIZE_THRESHOLD) {
                logger.warning(TAG).message(
                    "Event '${event.message}' message size ${event.message.length} " +
                            "is larger than threshold $MESSAGE_SIZE_THRESHOLD " +
                            "and will cause readability issues"
                )
            }

            event.data?.let {
                validatePayloadSize(it, event, "data")
            }
            
            event.context?.let {
                validatePayloadSize(it, event, "context")
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to validate event '${event.message}'", ex)
        }
    }

    /**
     * Serializes the map with the shared Gson instance and compares the JSON length against 16384.
     * Its own catch means a map that fails to serialize does not stop the context check.
     */
    fun validatePayloadSize(payload: Map<String, Any>, event: Event, propertyName: String) {
        try {
            val serializedProperty =
                GsonProvider.gson.toJson(payload)

            if (serializedProperty.length > PAYLOAD_SIZE_THRESHOLD) {
                logger
                    .warning(TAG)
                    .message(
                        "Event '${event.message}' $propertyName size ${serializedProperty.length} " +
                                "is larger than threshold $PAYLOAD_SIZE_THRESHOLD " +
                                "and will cause performance issues"
                    )
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to serialize event property $propertyName '${event.message}' for validation", ex)
        }
    }

    companion object {
        const val TAG = "ValidationSink"
        const val MESSAGE_SIZE_THRESHOLD = 2048
        const val PAYLOAD_SIZE_THRESHOLD = 16384

        /**
         * Registers the flag with a default of true. Nothing in this class reads the flag itself.
         */
        fun registerSizeValidationFlag() {
            DebugFeatures.registerFeatureFlag(
                DebugFeatures.FeatureFlag(
                    "enable_log_messages_size_validation",
                    TAG,
                    "Warn when log messages or data size is larger than recommended thresholds (requires restart)",
                    true
                )
            )
        }

        /**
         * Reads the same flag key that registerSizeValidationFlag registers.
         */
        fun isSizeValidationEnabled() = DebugFeatures.isFeatureFlagEnabled("enable_log_messages_size_validation")
    }
}
