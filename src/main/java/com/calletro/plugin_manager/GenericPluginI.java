package com.calletro.plugin_manager;

/**
 * A plugin class created by name from the plugin list; it receives its plugin model, with the
 * configuration, once created.
 */
public interface GenericPluginI {
    /**
     * Called once per instance, right after PluginManager creates it.
     */
    void setPluginModel(Plugin plugin);
}
