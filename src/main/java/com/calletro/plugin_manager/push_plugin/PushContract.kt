package com.calletro.plugin_manager.push_plugin

import android.content.Context
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI

/**
 * A push provider plugin: the tags the device is registered to, and their registration.
 */
interface PushContract {
    /**
     * The answer comes through the callback, tagged with the provider's type, and the list may be
     * null.
     */
    fun getTagList(context: Context, callback: (PushPluginsType, List<String>?) -> Unit)

    fun addTagToProvider(context: Context, tags: List<String>, listener: PushTagRegistrationI)

    fun removeTagToProvider(context: Context, tags: List<String>, listener: PushTagRegistrationI)
}
