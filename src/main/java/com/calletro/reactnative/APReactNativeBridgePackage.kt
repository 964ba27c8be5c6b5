/*
 * Registers the app's native bridge modules with React Native. createNativeModules builds one
 * instance of each module bound to the given ReactApplicationContext and returns them together,
 * while createViewManagers contributes no view managers.
 */
package com.calletro.reactnative

import billing.bridge.CalletroIAPBridge
import com.calletro.RNColorThief.RNColorThiefModule
import com.calletro.ui.quickbrick.modules.BackgroundTimerBridge
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge
import com.calletro.ui.quickbrick.modules.ReactNativeProfilerBridge
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class APReactNativeBridgePackage : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {

        // Every module is constructed with the same reactContext passed in by React Native, so a
        // new set is created for each context rather than shared across contexts.
        val modules = arrayOf(
                ReactNativePluginBridge(reactContext),

                ReactNativePushBridge(reactContext),
                ReactNativeSessionStorageBridge(reactContext),
                ReactNativeLocalStorageBridge(reactContext),
                ReactNativePluginManagerBridge(reactContext),
                ReactNativeOfflineAssetsBridge(reactContext),
                ReactNativeEventBusBridge(reactContext),
                AppDataProvider(reactContext),
                ReactNativeAppLoaderBridge(reactContext),
                ReactNativeProfilerBridge(reactContext),
                BackgroundTimerBridge(reactContext),
                RNColorThiefModule(reactContext),
                CalletroIAPBridge(reactContext)

        )

        // The spread copies the array elements, in their listed order, into a read-only List as
        // the ReactPackage contract expects.
        return listOf(*modules)
    }
}
