package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.PlayerEventCompletionListener

/**
 * Tells the plugins that depend on the player what it does. The app ships no such plugin, so
 * there is nobody to tell and a finished item is done at once, not by the user.
 */
object PlayerDependencyPluginManager {
    /**
     * There are no dependent plugins, so this and the two calls below do nothing.
     */
    fun playerDidCreate(player: PlayerSenderPlugin) {}

    fun playerDidDismiss(player: PlayerSenderPlugin) {}

    fun playerProgressUpdate(player: PlayerSenderPlugin, position: Long, duration: Long) {}

    fun playerDidFinishPlayItem(player: PlayerSenderPlugin, listener: PlayerEventCompletionListener) {
        // Called at once on the caller's thread, so the listener has finished before this returns.
        listener.onFinish(false)
    }
}
