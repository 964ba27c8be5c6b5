/*
 * Connects the app's event bus to JavaScript in both directions. postEvent turns a JS object with
 * type, source and data fields into an Event and publishes it on EventBus.instance. subscribe
 * hands this module to EventBus.reactNativeRegistry as the router, and routeEvent converts each
 * routed Event back into the same shape and emits it to JS under the subscription ID. initialize
 * must run before any routing because it sets the emitter, and invalidate calls unsubscribeAll on
 * the registry when the module is torn down.
 */
package com.calletro.reactnative

import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.ReactNativeRegistry
import com.calletro.reactnative.utils.ContainersUtil
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactNativeEventBusBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context),
        ReactNativeRegistry.IEventRouter {
    override fun getName() = "ReactNativeEventBusBridge"

    /**
     * routeEvent reads this property, so an event routed before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emitter: DeviceEventManagerModule.RCTDeviceEventEmitter

    override fun initialize() {
        super.initialize()
        this.emitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    override fun invalidate() {
        super.invalidate()
        EventBus.reactNativeRegistry.unsubscribeAll()
    }

    @ReactMethod
    fun postEvent(readableMap: ReadableMap, resultPromise: Promise) {
        try {
            // A null type or source fails the !!, and the catch below turns that exception into a
            // rejected promise.
            val type = readableMap.getString("type")!!
            val source = readableMap.getString("source")!!

            // Arrays and maps are deep-cloned into JavaOnly containers so the Event holds its own
            // copy, and every number becomes a Double, e.g. 3 arrives as 3.0.
            val data = when (readableMap.getType("data")) {
                ReadableType.Array -> deepCloneArray(readableMap.getArray("data"))
                ReadableType.Boolean -> readableMap.getBoolean("data")
                ReadableType.Map -> deepCloneMap(readableMap.getMap("data"))
                ReadableType.Null -> null
                ReadableType.Number -> readableMap.getDouble("data")
                ReadableType.String -> readableMap.getString("data")
            }

            val event = Event(data, source, type)

            EventBus.instance.publish(event)
            resultPromise.resolve(true)
        } catch (ex: Exception) {
            resultPromise.reject(ex)
        }
    }

    companion object {
        const val TAG = "ReactNativeEventBusBridge"

        /**
         * These wrappers return null for a null container instead of cloning it.
         */
        fun deepCloneArray(array: ReadableArray?): JavaOnlyArray? = if (array != null) JavaOnlyArray.deepClone(array) else null
        fun deepCloneMap(map: ReadableMap?): JavaOnlyMap? = if (map != null) JavaOnlyMap.deepClone(map) else null


        /**
         * WritableNativeMap.putArray and putMap accept only native containers, so a native
         * instance passes through unchanged and anything else, such as a JavaOnlyArray built by
         * postEvent, is rebuilt through ContainersUtil.toRN from its plain list or map form.
         */
        fun toNativeArray(array: ReadableArray): ReadableNativeArray = if (array is ReadableNativeArray)
            array
        else ContainersUtil.toRN(array.toArrayList())

        fun toNativeMap(map: ReadableMap): ReadableNativeMap = if (map is ReadableNativeMap)
            map
        else ContainersUtil.toRN(map.toHashMap())
    }

    override fun routeEvent(subscriptionID: String, event: Event<*>) {
        // The map uses the same type, source and data keys that postEvent reads.
        val map = WritableNativeMap()
        map.putString("type", event.name)
        map.putString("source", event.source)

        // Any Number subtype is sent as a Double, and an unsupported value type throws before
        // anything is emitted.
        when (event.value) {
            null -> map.putNull("data")
            is String -> map.putString("data", event.value)
            is Number -> map.putDouble("data", event.value.toDouble())
            is Boolean -> map.putBoolean("data", event.value)
            is ReadableArray -> map.putArray("data", toNativeArray(event.value))
            is ReadableMap -> map.putMap("data", toNativeMap(event.value))
            else -> throw Exception("Unexpected type passed ${event.value!!::class.java.canonicalName}")
        }

        // The subscription ID is used as the JS event name, so each subscription receives events
        // on its own channel.
        emitter.emit(subscriptionID, map)
    }

    @ReactMethod
    fun subscribe(subscriptionID: String, readableMap: ReadableMap, resultPromise: Promise) {
        // resultPromise is passed on to the registry instead of being settled here.
        EventBus.reactNativeRegistry.subscribe(subscriptionID, readableMap, this, resultPromise)
    }

    @ReactMethod
    fun unsubscribe(subscriptionID: String, resultPromise: Promise) {
        EventBus.reactNativeRegistry.unsubscribe(subscriptionID, resultPromise)
    }
}
