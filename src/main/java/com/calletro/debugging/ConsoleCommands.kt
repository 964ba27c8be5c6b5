/*
 * Maps command names to handler objects and sends each incoming text line to the handler
 * registered for its first word. One shared instance is created in the companion and exposed as
 * both registry and instance. On creation it registers its own handlers for listing commands,
 * opening URLs and presenting layouts, plus a storage handler, and subscribes to string events on
 * the event bus. Other objects, such as DebugFeatures and PerformanceProfiler, add their commands
 * to that shared instance.
 */
package com.calletro.debugging

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.AppData

/**
 * Runtime console commands registry
 *
 * Commands arrive as text lines, either through the event bus message [EventBusCmdMessage]
 * or through [handleLine]. The first word is the command, the rest is its argument.
 *
 * Custom command handlers are added with [register] on [registry].
 */
class ConsoleCommands {

    interface ICommandHandler {
        fun commands(): Set<String>
        fun handle(command: String, args: String?)
    }

    /**
     * Keyed by command name, so one handler that serves several commands appears under each of its
     * names.
     */
    private val handlers = mutableMapOf<String, ICommandHandler>()

    init {
        register(
            object : ICommandHandler {
                override fun commands(): Set<String> = setOf("cmdlist", "open", "layout.set")

                override fun handle(command: String, args: String?) {
                    when (command) {
                        "cmdlist" -> APLogger.info("ConsoleCommands", "Registered commands:\n${handlers.keys.toList().joinToString("\n")}")
                        "open" -> handleOpen(command, args)
                        "layout.set" -> presentLayout(command, args)
                    }
                }
            }
        )
        register(StorageCommandHandler())

        EventBus.callbackRegistry.subscribeCallback(EventBusCmdMessage, { onCommandEvent(it) }, String::class.java)
    }

    private fun onCommandEvent(event: Event<String>) {
        event.value?.let { handleLine(it) }
    }


    private fun handleOpen(cmd: String, args: String?) {
        if (args.isNullOrEmpty())
            APLogger.error("ConsoleCommands", "Missing argument for $cmd url")
        else
            openUrl(args)
    }

    private fun openUrl(url: String) {
        try {
            val context = AppContext.get()
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The new-task flag is needed because the application context, not an activity, starts
            // the activity. Any failure, such as no app that can handle the URL, is logged and not
            // rethrown.
            context.startActivity(intent)
        } catch (e: Exception) {
            APLogger.error("ConsoleCommands", "Failed to open url $url", e)
        }
    }


    private fun presentLayout(cmd: String, args: String?) {
        if (args.isNullOrEmpty()) {
            APLogger.error(
                "ConsoleCommands",
                "Missing argument for $cmd. Format is $cmd layout_id"
            )
        } else {
            // Builds a deep link from the url_scheme_prefix property and opens it through the same
            // path as the open command.
            openUrl("${AppData.getProperty("url_scheme_prefix")}://present?rivers_configuration_id=$args")
        }
    }

    fun handle(command: String, args: String?) {
        val handler = handlers[command]
        // An unknown or empty command name is logged and ignored.
        if (handler == null) {
            APLogger.error("ConsoleCommands", "Command handler is not registered for $command")
            return
        }
        handler.handle(command, args)
    }

    fun handleLine(line: String) {
        // With limit 2, only the first space splits the line. For example, "open  a b" gives the
        // command "open" and the argument "a b" after trimming. A line with no space gives a null
        // argument.
        val parts = line.trim().split(" ", limit = 2)
        val command = parts[0]
        val args = parts.getOrNull(1)?.trim()
        handle(command, args)
    }

    fun register(handler: ICommandHandler) {
        // A name that is already registered is taken over by the new handler, so the last
        // registration wins.
        handler.commands().forEach { handlers[it] = handler }
    }

    fun unregister(handler: ICommandHandler) {
        // Removes every name mapped to this handler. The two branches only differ in API level,
        // because removeIf needs Android N or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handlers.values.removeIf { it == handler }
        } else {
            handlers.values.removeAll(setOf(handler))
        }
    }

    companion object {
        const val EventBusCmdMessage = "console.command"

        @JvmStatic
        val registry get() = instance

        @JvmField
        val instance = ConsoleCommands()
    }
}
