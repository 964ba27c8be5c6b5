/*
 * Runs app-wide SDK setup once at startup through androidx.startup, which calls create with a
 * context. The steps run in a fixed order: the context and properties are stored first, then
 * storage, locale and session setup, and only then the steps that read or write them. Other
 * singletons, the dependency container and the console command registry, are built here by first
 * access. With no declared dependencies, no other initializer has to run first.
 */
package com.calletro.core

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.calletro.debugging.ConsoleCommands
import com.calletro.di.component.ComponentProvider
import com.calletro.plugin_manager.push_plugin.PushManager
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.APDebugUtil
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.ErrorMonitoringUtil
import com.calletro.util.LocaleUtil
import com.calletro.util.OSUtil
import com.facebook.soloader.SoLoader

class SDKInitializer : Initializer<Unit> {

    fun loadProperties(context: Context) {
        AppData.loadProperties(context)
    }

    override fun create(context: Context) {
        Log.d(TAG, "Initializing Calletro Application")
        SoLoader.init(context, false)
        AppContext.set(context)
        loadProperties(context)
        ErrorMonitoringUtil.initPlugins(context.applicationContext as Application)
        LocalStorage.init(SharedPreferencesRepository(context), SecureSharedPreferencesRepository(context))
        LocaleUtil.initialize()
        SessionStorage.init(context)
        // Runs after SessionStorage.init because it writes into the session storage.
        overridePlatform()
        ComponentProvider.getInstance() // Init DI container
        // Reading registry builds the shared ConsoleCommands instance, which also subscribes it to
        // console command events on the event bus.
        ConsoleCommands.registry // Creates the console commands registry
        APDebugUtil.OnApplicationLoaded(context)
        PushManager.initPushProviders(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        const val TAG = "SDKInitializer"

        @JvmStatic
        fun overridePlatform() {
            // On non-TV devices nothing is written, so any stored platform value is left as it
            // was.
            if (OSUtil.isTv()) SessionStorage.set("platform", "android_tv")
        }
    }


}
