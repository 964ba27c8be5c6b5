package com.calletro.player_protocol.api

/**
 * Told when the plugins that follow the player are done with a finished item.
 */
interface PlayerEventCompletionListener {
    /**
     * The flag passes on whether the user completed the item.
     */
    fun onFinish(isCompletedByUser: Boolean)
}
