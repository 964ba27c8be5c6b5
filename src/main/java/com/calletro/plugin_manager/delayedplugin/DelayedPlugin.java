package com.calletro.plugin_manager.delayedplugin;

/**
 * A plugin that can be turned off once created; disable tells whether it was.
 */
public interface DelayedPlugin {
    /**
     * A false result means the plugin was not turned off.
     */
    boolean disable();
}
