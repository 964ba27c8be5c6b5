package com.calletro.quickbrickplayerplugin.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers the player's view manager and its command module with React Native.
 */
internal class QuickBrickPlayerReactPackage: ReactPackage {

    /**
     * @param reactContext
     * @return A list of view managers that should be registered with {@link UIManagerModule}.
     */
    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<QuickBrickDefaultPlayerManager> = listOf(QuickBrickDefaultPlayerManager(reactContext))


    /**
     * Each React context gets a new module instance bound to that context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            QuickBrickDefaultPlayerModule(reactContext)
    )
}
