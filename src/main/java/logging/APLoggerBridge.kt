/*
 * Forwards each IAPLogger call to the matching xray level and funnels all of them into one private
 * log, which gets the Logger for the tag, fills an event builder and sends it. Both warn overloads
 * log at warning level; the shorter one sends no data.
 */
package logging

import com.calletro.util.logging.IAPLogger
import com.calletro.xray.core.LogLevel

/**
 * Hands what the app logs through APLogger to the xray logger named by the tag, so that it reaches
 * the xray sinks.
 */
object APLoggerBridge : IAPLogger {
    private fun log(level: LogLevel, tag: String?, message: String?, data: Map<String, *>?, exception: Throwable? = null) {
        val name = tag ?: ""
        val builder = Logger.get(name).event(level, name)
        data?.let { builder.putData(it) }
        exception?.let { builder.exception(it) }
        // message() has to come last because it builds the event and routes it at once, so
        // anything added afterwards would be lost. A null message is logged as the text "null".
        builder.message(message.toString())
    }

    override fun verbose(tag: String?, message: String?, data: Map<String, *>?) = log(LogLevel.verbose, tag, message, data)

    override fun debug(tag: String?, message: String?, data: Map<String, *>?) = log(LogLevel.debug, tag, message, data)

    override fun info(tag: String?, message: String?, data: Map<String, *>?) = log(LogLevel.info, tag, message, data)

    override fun warn(tag: String?, message: String?) = log(LogLevel.warning, tag, message, null)

    override fun warn(tag: String?, message: String?, data: Map<String, *>?) = log(LogLevel.warning, tag, message, data)

    override fun error(tag: String?, message: String?, exception: Throwable?, data: Map<String, *>?) =
        log(LogLevel.error, tag, message, data, exception)
}
