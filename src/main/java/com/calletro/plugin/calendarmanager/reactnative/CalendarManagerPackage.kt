package com.calletro.plugin.calendarmanager.reactnative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the calendar bridge; the calendar plugin names this package in its react_packages.
 */
class CalendarManagerPackage : ReactPackage {

    /**
     * Holds a single native module, the calendar bridge, created for the React context given.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(CalendarManagerBridge(reactContext))

    /**
     * No view managers: this package adds no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
