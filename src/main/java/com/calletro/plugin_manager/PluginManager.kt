package com.calletro.plugin_manager

import com.calletro.util.AppData

/**
 * The app's plugins, from the plugin configurations list (JSON, see [Parser]). A plugin's class is
 * created by name the first time the plugin is asked for as initiated, and receives its model.
 * The list is kept as the "remote_plugin_configurations" property, so it survives restarts.
 */
class PluginManager private constructor() {

    class InitiatedPlugin(val plugin: Plugin, val instance: Any?)

    /**
     * The plugins of the list, by type.
     */
    val pluginsMap: MutableMap<Plugin.Type, MutableList<Plugin>> = linkedMapOf()

    private val initiated = mutableMapOf<String, InitiatedPlugin>()

    /**
     * The plugin configurations JSON; setting it replaces the plugins.
     */
    var configurationsJson: String? = null
        @Synchronized set(value) {
            field = value
            pluginsMap.clear()
            initiated.clear()
            value?.let { Parser().parsePlugins(it) }.orEmpty().forEach { pluginsMap.getOrPut(it.type) { mutableListOf() }.add(it) }
            if (value != null && value != AppData.getProperty(PROPERTY)) AppData.setProperty(PROPERTY, value)
        }

    @Synchronized
    fun getPlugin(identifier: String): Plugin? = pluginsMap.values.flatten().firstOrNull { it.identifier == identifier }

    @Synchronized
    fun getInitiatedPlugin(identifier: String): InitiatedPlugin? = getPlugin(identifier)?.let { initiate(it) }

    @Synchronized
    fun getInitiatedPlugins(type: Plugin.Type): List<InitiatedPlugin> = pluginsMap[type].orEmpty().map { initiate(it) }

    private fun initiate(plugin: Plugin) = initiated.getOrPut(plugin.identifier) {
        InitiatedPlugin(plugin, plugin.createNewInstance()?.also { (it as? GenericPluginI)?.setPluginModel(plugin) })
    }

    companion object {
        private const val PROPERTY = "remote_plugin_configurations"

        private val manager: PluginManager by lazy {
            PluginManager().apply { configurationsJson = AppData.getProperty(PROPERTY) }
        }

        @JvmStatic
        fun getInstance(): PluginManager = manager
    }
}
