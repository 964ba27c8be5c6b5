/*
 * Names the push provider that reports tags and registration results.
 */
package com.calletro.plugin_manager.push_plugin.helper

enum class PushPluginsType {
    FIREBASE
}
