package com.calletro.reactnative

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.push_plugin.PushContract
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI
import com.calletro.reactnative.utils.toList
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray

/**
 * React Native module exposing push tag queries and tag registration across every initiated push
 * plugin to JS under the name "PushBridge".
 */
class ReactNativePushBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    // Settles the promise once every push provider has reported back
    class TagRegistrationCallback(val tag: String, val errorMessage: String, var remainingCount: Int, val promise: Promise) : PushTagRegistrationI {

        /**
         * Sticky flag: one failed provider makes the whole batch reject.
         */
        var allSucceeded = true

        override fun pushRegistrationTagComplete(type: PushPluginsType, result: Boolean) {
            onCallbackComplete(result)
        }

        override fun pushUnregistrationTagComplete(type: PushPluginsType, result: Boolean) {
            onCallbackComplete(result)
        }

        /**
         * Each provider reports once. The promise settles only when the count reaches exactly
         * zero, rejecting if any provider reported false. Extra calls past zero are logged and
         * ignored, so the promise is never settled twice.
         */
        fun onCallbackComplete(result: Boolean) {
            allSucceeded = allSucceeded && result
            remainingCount -= 1
            if (remainingCount > 0) {
                return
            } else if (remainingCount < 0) {
                APLogger.error(TAG, "PushTagRegistrationI callback count mismatch")
                return
            }
            if (allSucceeded) {
                promise.resolve(true)
            } else {
                promise.reject(tag, errorMessage)
            }
        }
    }

    private fun getPushPlugin(): PushContract? {
        // Reads tags from the first initiated push plugin only. Registration and removal go to all
        // providers.
        return PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).firstOrNull()?.instance as PushContract?
    }

    private fun getPushProviders(): List<PushContract> {
        // Plugins whose instance is null are dropped, so the callback count matches the providers
        // that will actually be called.
        return PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).mapNotNull { it.instance as PushContract? }
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * JS method - used to get the list of tags registered in the first push plugin -> promise.resolve(Array<String>), if no push plugin is enabled -> promise.reject(errorCode, message)
     * @param resultPromise - Promise object to notify the promise fulfillment
     * @see [ReactNativePushBridge.registerTags]
     * @see [ReactNativePushBridge.unregisterTags]
     */
    @ReactMethod
    fun getRegisteredTags(resultPromise: Promise) {
        getPushPlugin()?.let {
            // Resolves inside the plugin's callback. A null tag list resolves to an empty array
            // rather than rejecting.
            it.getTagList(AppContext.get()) { _, tagList ->
                val acc = tagList.orEmpty().fold(WritableNativeArray(), { acc, next -> acc.apply { pushString(next) } })
                resultPromise.resolve(acc)
            }
        } ?: run {
            APLogger.error(TAG, "No enabled push plugin instances")
            resultPromise.reject(getTagsErrorCode, "No push plugin instances")
        }
    }

    /**
     * JS method - used to register Tags to all push providers, if tag adding is successful -> promise.resolve(true), otherwise promise.reject(tag, errorMessage)
     * @param tags - Tags to register
     * @param resultPromise - Promise object to notify the promise fulfillment
     * @see [ReactNativePushBridge.unregisterTags]
     * @see [ReactNativePushBridge.getRegisteredTags]
     */
    @ReactMethod
    fun registerTags(tags: ReadableArray, resultPromise: Promise) {
        // Rejecting an empty list up front keeps the callback from being built with nothing to
        // wait on.
        if (tags.size() == 0) {
            APLogger.error(TAG, "Empty tag list passed to registerTags")
            resultPromise.reject(addTagsErrorCode, "Empty tag list passed")
            return
        }

        val pushProviders = getPushProviders()
        if (pushProviders.isEmpty()) {
            resultPromise.reject(addTagsErrorCode, "No enabled push plugin instances")
            return
        }

        // remainingCount is the number of providers, so e.g. 3 providers need 3 completions before
        // the promise settles.
        val listener = TagRegistrationCallback(addTagsErrorCode, "Could not register push tags", pushProviders.count(), resultPromise)
        val tagsList = tags.toList()
        pushProviders.forEach { it.addTagToProvider(AppContext.get(), tagsList, listener) }
    }

    @ReactMethod
    fun unregisterAllTags(resultPromise: Promise) {
        val pushPlugin = getPushPlugin()
        if (pushPlugin == null) {
            APLogger.error(TAG, "No enabled push plugin instances")
            // Uses the get-tags error code, since the failure happens while reading the tag list.
            resultPromise.reject(getTagsErrorCode, "No push plugin instances")
            return
        }

        // Fetches current tags from the first plugin, then removes them from all providers. With
        // no tags, unregisterTags rejects with the empty-list error.
        pushPlugin.getTagList(AppContext.get()) { _, tagList ->
            val acc = WritableNativeArray()
            tagList?.forEach { acc.pushString(it)}
            unregisterTags(acc, resultPromise)
        }
    }

    /**
     * JS method - used to unregister Tags in all push providers, if tag unregister is successful -> promise.resolve(true), otherwise promise.reject(tag, errorMessage)
     * @param tags - Tags to unregister
     * @param resultPromise - Promise object to notify the promise fulfillment
     * @see [ReactNativePushBridge.getRegisteredTags]
     * @see [ReactNativePushBridge.registerTags]
     */
    @ReactMethod
    fun unregisterTags(tags: ReadableArray, resultPromise: Promise) {
        if (tags.size() == 0) {
            APLogger.error(TAG, "Empty tag list passed to unregisterTags")
            resultPromise.reject(removeTagsErrorCode, "Empty tag list passed")
            return
        }

        val pushProviders = getPushProviders()
        if (pushProviders.isEmpty()) {
            APLogger.error(TAG, "No enabled push plugin instances")
            resultPromise.reject(removeTagsErrorCode, "No enabled push plugin instances")
            return
        }

        // Same counting scheme as registerTags; a provider that never calls back leaves the
        // promise unsettled.
        val listener = TagRegistrationCallback(removeTagsErrorCode, "Could not unregister push tags", pushProviders.count(), resultPromise)
        val tagsList = tags.toList()
        pushProviders.forEach { it.removeTagToProvider(AppContext.get(), tagsList, listener) }
    }

    companion object {
        private const val NAME = "PushBridge"
        private const val TAG = NAME
        private const val getTagsErrorCode = "error_get_tags"
        private const val addTagsErrorCode = "error_add_tags"
        private const val removeTagsErrorCode = "error_remove_tags"
    }
}
