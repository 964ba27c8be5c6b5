/*
 * Exposes the local and secure storages to JavaScript as the module "LocalStorageBridge". Each
 * React method forwards to one of two StorageBridgeCalls instances, which settles the promise. The
 * secure side offers only get, set and remove, with no namespace reading or listing.
 */
package com.calletro.reactnative

import com.calletro.storage.LocalStorage
import com.calletro.storage.api.Storages
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * The persistent storage for JavaScript, plain and secure; its changes are posted as storage
 * events of "local" and "secure".
 */
class ReactNativeLocalStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Both storages are looked up by type id when the module is built. Map.getValue throws if
     * Storages has no entry for the id, so the storages must be registered before React creates
     * this module.
     */
    private val local = StorageBridgeCalls(Storages.storages.getValue(Storages.StorageType.local.id), LocalStorage.DEFAULT_NAMESPACE)
    private val secure = StorageBridgeCalls(Storages.storages.getValue(Storages.StorageType.secure.id), LocalStorage.DEFAULT_NAMESPACE)

    /**
     * The name under which JavaScript finds this module among the native modules.
     */
    override fun getName() = "LocalStorageBridge"

    @ReactMethod
    fun get(key: String, namespace: String?, promise: Promise) = local.get(key, namespace, promise)

    @ReactMethod
    fun set(key: String, value: String?, namespace: String?, promise: Promise) = local.set(key, value, namespace, promise)

    @ReactMethod
    fun remove(key: String, namespace: String?, promise: Promise) = local.remove(key, namespace, promise)

    @ReactMethod
    fun getNamespace(namespace: String?, promise: Promise) = local.getNamespace(namespace, promise)

    @ReactMethod
    fun getNamespaces(promise: Promise) = local.getNamespaces(promise)

    @ReactMethod
    fun getSecure(key: String, namespace: String?, promise: Promise) = secure.get(key, namespace, promise)

    @ReactMethod
    fun setSecure(key: String, value: String?, namespace: String?, promise: Promise) = secure.set(key, value, namespace, promise)

    @ReactMethod
    fun removeSecure(key: String, namespace: String?, promise: Promise) = secure.remove(key, namespace, promise)
}
