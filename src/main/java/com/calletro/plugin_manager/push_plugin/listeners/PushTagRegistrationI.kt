package com.calletro.plugin_manager.push_plugin.listeners

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType

/**
 * Told by a push provider once it has registered or unregistered the tags it was given.
 */
interface PushTagRegistrationI {
    /**
     * result tells whether the provider succeeded, and type tells which provider answered.
     */
    fun pushRegistrationTagComplete(type: PushPluginsType, result: Boolean)

    fun pushUnregistrationTagComplete(type: PushPluginsType, result: Boolean)
}
