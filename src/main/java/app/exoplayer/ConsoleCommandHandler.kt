/*
 * Runs debug console commands against an IPlayer: play, pause, an absolute seek and a relative
 * seek. handle() posts each command to the main looper, where dispatchCommand routes it by name
 * and silently ignores unknown names. Seek arguments are parsed as float seconds and converted to
 * milliseconds. A seekableDuration of 0 makes both seek commands log an error and return, and
 * absolute seeks are clamped to the seekable range.
 */
package app.exoplayer

import android.os.Handler
import android.os.Looper
import com.calletro.debugging.ConsoleCommands
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.util.APLogger

@Suppress("TooManyFunctions")
class ConsoleCommandHandler(val player: IPlayer) : ConsoleCommands.ICommandHandler {
    /**
     * Bound to the main looper, so player calls run on the main thread whatever thread the console
     * calls handle() from.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun commands(): Set<String> = setOf(
        COMMAND_PLAY,
        COMMAND_PAUSE,
        COMMAND_SEEK,
        COMMAND_SEEK_RELATIVE
    )

    override fun handle(command: String, arguments: String?) {
        handler.post {
            dispatchCommand(command, this, arguments)
        }
    }

    fun seekToPosition(arguments: String?) {
        if (arguments.isNullOrEmpty()) {
            APLogger.error(
                TAG,
                "No arguments provided, absolute position in seconds expected (negative values to seek relative to the end)"
            )
            return
        }

        val duration = player.seekableDuration
        // A seekable duration of 0 is treated as "not seekable", and the command stops here.
        if (duration == 0L) {
            APLogger.error(TAG, "Seek is not supported")
            return
        }

        val seconds = arguments.toFloatOrNull()
        if (seconds == null) {
            APLogger.error(TAG, "Could not parse argument $arguments, absolute position in seconds expected")
            return
        }

        // Example with duration 60000: "90" gives 90000, capped to 60000; "-10" gives 50000; "-90"
        // gives -30000, clamped to 0.
        if (seconds >= 0) {
            player.seekTo(toMillis(seconds).coerceAtMost(duration))
        } else {
            player.seekTo((duration + toMillis(seconds)).coerceIn(0, duration))
        }
    }

    fun seekRelative(arguments: String?) {
        if (arguments.isNullOrEmpty()) {
            APLogger.error(TAG, "No arguments provided, delta in seconds expected")
            return
        }

        if (0L == player.seekableDuration) {
            APLogger.error(TAG, "Seek is not supported")
            return
        }

        val seconds = arguments.toFloatOrNull()
        if (seconds == null) {
            APLogger.error(TAG, "Could not parse argument $arguments, delta in seconds expected")
            return
        }

        // Also catches "-0", because -0f equals 0f.
        if (0f == seconds) {
            APLogger.error(TAG, "Ignored zero relative seek")
            return
        }

        // Example: "-2.5" calls rw(2500), so rw always receives a positive magnitude.
        if (seconds > 0) {
            player.ff(toMillis(seconds))
        } else {
            player.rw(-toMillis(seconds))
        }
    }

    companion object {
        const val TAG = "PlayerExo.ConsoleCommandHandler"

        const val COMMAND_PLAY = "player.play"
        const val COMMAND_PAUSE = "player.pause"
        const val COMMAND_SEEK = "player.seek"
        const val COMMAND_SEEK_RELATIVE = "player.offset"

        private fun dispatchCommand(command: String, handler: ConsoleCommandHandler, arguments: String?) {
            when (command) {
                COMMAND_PLAY -> handler.player.play()
                COMMAND_PAUSE -> handler.player.pause()
                COMMAND_SEEK -> handler.seekToPosition(arguments)
                COMMAND_SEEK_RELATIVE -> handler.seekRelative(arguments)
            }
        }

        /**
         * Truncates toward zero: 1.2345 seconds gives 1234 ms.
         */
        fun toMillis(seconds: Float): Long = (seconds * 1000).toLong()
    }
}
