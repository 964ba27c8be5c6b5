/*
 * Gathers the React package names declared by React Native plugins in the injected plugin manager
 * and hands them to PackagesExtractor to build ReactPackage instances. Until inject is called, the
 * name list is empty.
 */
package com.calletro.reactnative.utils

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.facebook.react.ReactPackage

class ReactNativePackagesUtils {

    var pluginManager: PluginManager? = null

    fun getAllReactNativePackageNames(): List<String> {
        // Plugin lists from every map entry are merged into one stream, and repeated package names
        // are dropped after merging.
        return pluginManager?.pluginsMap?.values?.flatten()
                ?.filter { plugin: Plugin -> plugin.isRNPlugin }
                ?.flatMap { plugin -> plugin.reactPackages }
                ?.distinct()
                ?: emptyList()
    }

    fun getPackagesFromPluginConfiguration(): List<ReactPackage> {
        return PackagesExtractor().getReactPackagesForNames(getAllReactNativePackageNames())
    }

    fun inject(pluginManager: PluginManager) {
        this@ReactNativePackagesUtils.pluginManager = pluginManager
    }
}
