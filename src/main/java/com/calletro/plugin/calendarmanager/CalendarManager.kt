/*
 * Implements GenericPluginI; setPluginModel takes a non-null Plugin and ignores it.
 */
package com.calletro.plugin.calendarmanager

import com.calletro.plugin_manager.GenericPluginI
import com.calletro.plugin_manager.Plugin

class CalendarManager : GenericPluginI {
    override fun setPluginModel(plugin: Plugin) {
    }
}
