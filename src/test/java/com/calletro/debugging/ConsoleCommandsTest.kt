package com.calletro.debugging

import android.os.Looper
import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.start.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsoleCommandsTest {
    companion object {
        /**
         * A registry built as ConsoleCommands.instance is, for this class: the app's own instance lives as long as
         * the Robolectric sandbox, and its bus subscription stops receiving once an earlier test class ended with
         * a delivery still queued on the main looper (Robolectric drops those between tests).
         */
        private val commands by lazy { ConsoleCommands() }
    }

    @Before
    fun setUp() {
        Launcher.initialize()
        // Touched so the registry is built, and subscribed, before the first send.
        commands
    }

    /** A command line as it reaches the app: an event on the bus under "console.command". */
    private fun send(line: String) {
        EventBus.instance.publish(Event<Any?>(line, "test", ConsoleCommands.EventBusCmdMessage))
        // Bus delivery is queued on the main looper; idling runs it before the assertions read the
        // log.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each command's result is checked through the latest log line under its tag.
     */
    private fun lastLog(tag: String) = ShadowLog.getLogsForTag(tag).last()

    @Test
    fun cmdlistListsTheRegisteredCommands() {
        send("cmdlist")
        val lines = lastLog("ConsoleCommands").msg.lines()
        assertEquals("Registered commands:", lines[0])
        assertTrue(lines.containsAll(listOf("cmdlist", "open", "layout.set",
            "storage.local.set", "storage.session.get", "storage.secure.list")))
    }

    @Test
    fun storageCommandsSetAndReadAKey() {
        send("storage.local.set greeting hello")
        send("storage.local.get greeting")
        assertEquals("greeting: hello", lastLog(StorageCommandHandler.TAG).msg)

        // An optional third argument names the namespace; get shows it after the key.
        send("storage.secure.set greeting hi other")
        send("storage.secure.get greeting other")
        assertEquals("greeting other: hi", lastLog(StorageCommandHandler.TAG).msg)

        send("storage.local.delete greeting")
        send("storage.local.get greeting")
        // A deleted key reads back as null.
        assertEquals("greeting: null", lastLog(StorageCommandHandler.TAG).msg)

        // A set without a value logs the expected format instead.
        send("storage.local.set greeting")
        assertEquals("Missing arguments for set. Format is key value [namespace]", lastLog(StorageCommandHandler.TAG).msg)
    }

    @Test
    fun unknownCommandIsLoggedAsNotRegistered() {
        send("no.such.command with args")
        val entry = lastLog("ConsoleCommands")
        assertEquals(android.util.Log.ERROR, entry.type)
        // The first word is taken as the command name.
        assertEquals("Command handler is not registered for no.such.command", entry.msg)
    }
}
