/*
 * Exposes the session storage to JavaScript as "SessionStorageBridge", forwarding each React
 * method to a single StorageBridgeCalls over that storage, which settles the promise.
 */
package com.calletro.reactnative

import com.calletro.session.SessionStorage
import com.calletro.storage.api.Storages
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * The session storage for JavaScript; its changes are posted as storage events of "session".
 */
class ReactNativeSessionStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Looked up by the session type id when the module is built; getValue throws if Storages has
     * no such entry. A null namespace from JavaScript falls back to
     * SessionStorage.DEFAULT_NAMESPACE.
     */
    private val session = StorageBridgeCalls(Storages.storages.getValue(Storages.StorageType.session.id), SessionStorage.DEFAULT_NAMESPACE)

    override fun getName() = "SessionStorageBridge"

    @ReactMethod
    fun get(key: String, namespace: String?, promise: Promise) = session.get(key, namespace, promise)

    @ReactMethod
    fun set(key: String, value: String?, namespace: String?, promise: Promise) = session.set(key, value, namespace, promise)

    @ReactMethod
    fun remove(key: String, namespace: String?, promise: Promise) = session.remove(key, namespace, promise)

    @ReactMethod
    fun getNamespace(namespace: String?, promise: Promise) = session.getNamespace(namespace, promise)

    @ReactMethod
    fun getNamespaces(promise: Promise) = session.getNamespaces(promise)
}
