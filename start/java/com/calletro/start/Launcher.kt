package com.calletro.start

import android.os.Looper
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import java.io.File
import java.time.Duration
import com.calletro.R
import com.calletro.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as a device would: its content providers (androidx.startup's, which runs
 * SDKInitializer), which Robolectric does not create by itself, then the launcher, which runs
 * until the preloader has closed (the app data has loaded) or the time is up.
 */
object Launcher {
    fun initialize() {
        // A device gives every app a native library folder, which SoLoader reads; Robolectric
        // gives none.
        val application = RuntimeEnvironment.getApplication()
        application.applicationInfo.nativeLibraryDir = File(application.dataDir, "lib").path
        // Each Robolectric test is a new process, whose startup runs its initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calletro.androidx-startup")
    }

    fun start(): ActivityController<MainActivity> {
        initialize()
        return launch()
    }

    fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Whether the app data loaded and the preloader closed in time.
     */
    fun awaitLoaded(activity: MainActivity, timeoutMs: Long = 20_000): Boolean {
        val preloader = activity.findViewById<View>(R.id.preloader)!!
        return runUntil(timeoutMs) { preloader.visibility == View.GONE }
    }

    /**
     * Runs the main looper, its clock going with real time while background threads work, until
     * the condition holds; false when the time ran out first.
     */
    fun runUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
    }

    private const val STEP_MS = 20L
}
