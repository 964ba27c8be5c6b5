package logging

import app.logging.format.PrintfMessageFormatter
import app.logging.routing.SinkRouter
import com.calletro.xray.core.Event
import com.calletro.xray.core.IEventBuilder
import com.calletro.xray.core.ISink
import com.calletro.xray.core.LogLevel

/**
 * A named source of xray events (the name is the events' category). Each event goes to the sinks
 * that the router accepts for this name, the event's subsystem and its level.
 */
class Logger private constructor(private val name: String) {

    fun event(level: LogLevel, subsystem: String): IEventBuilder = Builder(level.level, subsystem)

    fun warning(subsystem: String): IEventBuilder = event(LogLevel.warning, subsystem)

    private fun log(event: Event) {
        // One read of the volatile pair keeps router and sinks from the same route call.
        val (router, sinks) = routing
        // A name the router accepts but the map lacks is skipped.
        router.acceptedSinks(name, event.subsystem, event.level).forEach { sinks[it]?.log(event) }
    }

    private inner class Builder(private var level: Int, private val subsystem: String) : IEventBuilder {
        private val data = mutableMapOf<String, Any>()
        private val context = mutableMapOf<String, Any>()
        private var exception: Throwable? = null
        private var expand = false
        private var text = ""

        override fun setLevel(level: Int) = apply { this.level = level }

        override fun exception(exception: Throwable) = apply { this.exception = exception }

        override fun withCallStack() = apply { context["callStack"] = Throwable().stackTraceToString() }

        override fun putData(data: Map<String, *>) = apply {
            // Null values are dropped; a repeated key keeps the later value.
            data.forEach { (key, value) -> if (value != null) this.data[key] = value }
        }

        /**
         * The data is also written out at the end of the message text.
         */
        override fun expandData() = apply { expand = true }

        override fun message(message: String) {
            text = message
            // Each call sends a new event, so calling message twice logs twice.
            log(build())
        }

        override fun message(message: String, vararg messageArgs: Any?) =
            message(formatter.format(message, data, *messageArgs))

        /**
         * With expandData, text "saved" and data {id=3} give "saved {id=3}"; empty maps become
         * null.
         */
        override fun build() = Event(
            name, subsystem, level, if (expand && data.isNotEmpty()) "$text $data" else text,
            data.ifEmpty { null }, context.ifEmpty { null }, exception
        )
    }

    companion object {
        private val formatter = PrintfMessageFormatter()

        @Volatile
        private var routing = SinkRouter(emptyMap()) to emptyMap<String, ISink>()

        @JvmStatic
        fun get(name: String) = Logger(name)

        /**
         * From now on events go to these sinks, as the router (made over the same sinks) filters them.
         */
        fun route(router: SinkRouter, sinks: Map<String, ISink>) {
            routing = router to sinks
        }
    }
}
