package config

import com.calletro.xray.core.LogLevel

/**
 * The xray logging settings, saved by XRayPlugin; null means not set.
 */
data class LogSettings(
    var notificationEnabled: Boolean? = null,
    var crashReporting: Boolean? = null,
    var shortcutEnabled: Boolean? = null,
    var reactDebugLogging: Boolean? = null,
    var timingLogging: Boolean? = null,
    var adbLogLevel: LogLevelValue? = null,
    var memoryLogLevel: LogLevelValue? = null,
    var fileLogLevel: LogLevelValue? = null,
    var reactLogLevel: LogLevelValue? = null,
    var remoteLogId: String? = null,
    var remoteLogKey: String? = null,
    var ipLogTarget: String? = null
)

/**
 * The lowest level a sink takes; no level turns the sink off.
 */
data class LogLevelValue(val level: LogLevel? = null)
