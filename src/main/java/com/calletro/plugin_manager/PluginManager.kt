package com.calletro.plugin_manager

import android.content.Context
import app.metrics.StartupTracker
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI
import com.calletro.plugin_manager.hook.HookListener
import com.calletro.util.AppData

/**
 * The app's plugins, from the plugin configurations list (JSON, see [Parser]). A plugin's class is
 * created by name the first time the plugin is asked for as initiated, and receives its model.
 * The list is kept as the "remote_plugin_configurations" property, so it survives restarts.
 */
class PluginManager private constructor() {

    /**
     * instance is null when createNewInstance gives null.
     */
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
        /**
         * Synchronized like the getters, so they never see the maps half rebuilt. A null value
         * leaves no plugins.
         */
        @Synchronized set(value) {
            field = value
            pluginsMap.clear()
            // Cleared instances are not reused. The next request creates new ones.
            initiated.clear()
            value?.let { Parser().parsePlugins(it) }.orEmpty().forEach { pluginsMap.getOrPut(it.type) { mutableListOf() }.add(it) }
            // Written only when it differs from the stored property, so the first load from
            // AppData writes nothing back.
            if (value != null && value != AppData.getProperty(PROPERTY)) AppData.setProperty(PROPERTY, value)
        }

    @Synchronized
    fun getPlugin(identifier: String): Plugin? = pluginsMap.values.flatten().firstOrNull { it.identifier == identifier }

    @Synchronized
    fun getInitiatedPlugin(identifier: String): InitiatedPlugin? = getPlugin(identifier)?.let { initiate(it) }

    @Synchronized
    fun getInitiatedPlugins(type: Plugin.Type): List<InitiatedPlugin> = pluginsMap[type].orEmpty().map { initiate(it) }

    /**
     * Creates every plugin of the list, then runs one after another the loader hooks of those that
     * require startup execution: executeOnStartup ("pre") while the app loads, or
     * executeOnApplicationReady ("post") once it is ready. [onFinished] runs after the last one.
     */
    fun executeHooks(context: Context, pre: Boolean, onFinished: () -> Unit) {
        // Only instance creation holds the lock. The hooks run outside it.
        val hooks = synchronized(this) { pluginsMap.values.flatten().map { initiate(it) } }
            .filter { it.plugin.isRequireStartupExecution() && it.instance is ApplicationLoaderHookUpI }
        executeHook(context, pre, hooks.iterator(), onFinished)
    }

    private fun executeHook(context: Context, pre: Boolean, hooks: Iterator<InitiatedPlugin>, onFinished: () -> Unit) {
        // Hooks run one at a time: each starts only when the previous one calls its listener. A
        // listener that is never called stops the chain, and onFinished never runs.
        if (!hooks.hasNext()) return onFinished()
        val hook = hooks.next()
        val data = mapOf(
            StartupTracker.KEY_HOOK_TYPE to if (pre) StartupTracker.HOOK_TYPE_PRE else StartupTracker.HOOK_TYPE_POST,
            StartupTracker.KEY_PLUGIN_ID to hook.plugin.identifier
        )
        StartupTracker.onMilestone(StartupTracker.MILESTONE_HOOK_STARTED, data)
        val started = System.currentTimeMillis()
        val listener = HookListener {
            // Wall-clock milliseconds from start to listener. For example, started at 1000 and
            // called back at 1250 gives "250".
            val duration = System.currentTimeMillis() - started
            StartupTracker.onMilestone(StartupTracker.MILESTONE_HOOK_ENDED, data + (StartupTracker.KEY_HOOK_DURATION to "$duration"))
            executeHook(context, pre, hooks, onFinished)
        }
        val instance = hook.instance as ApplicationLoaderHookUpI
        // The configuration is set before every run, pre and post.
        instance.setPluginConfigurationParams(hook.plugin.configuration)
        if (pre) instance.executeOnStartup(context, listener) else instance.executeOnApplicationReady(context, listener)
    }

    /**
     * Keyed by identifier, so plugins that share an identifier share the first one's instance.
     */
    private fun initiate(plugin: Plugin) = initiated.getOrPut(plugin.identifier) {
        InitiatedPlugin(plugin, plugin.createNewInstance()?.also { (it as? GenericPluginI)?.setPluginModel(plugin) })
    }

    companion object {
        private const val PROPERTY = "remote_plugin_configurations"

        /**
         * Created on the first getInstance call, with the list saved by the last run. lazy makes
         * the creation thread-safe.
         */
        private val manager: PluginManager by lazy {
            PluginManager().apply { configurationsJson = AppData.getProperty(PROPERTY) }
        }

        @JvmStatic
        fun getInstance(): PluginManager = manager
    }
}
