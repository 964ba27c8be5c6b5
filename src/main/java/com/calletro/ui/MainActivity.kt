package com.calletro.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.calletro.R
import com.calletro.app.IPermissionAwareActivity
import com.calletro.model.APPreloadURLType
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.APReactNativeBridgePackage
import com.calletro.reactnative.utils.ReactNativePackagesUtils
import com.calletro.ui.loaders.AppDataLoader
import com.calletro.util.APLogger
import com.calletro.util.ErrorMonitoringUtil
import com.calletro.util.ui.ApplicationPreloader
import com.calletro.util.ui.PreloaderListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The launcher: shows the preloader while the app data loads, then hosts React Native with the
 * app's packages and those that the plugins name.
 */
class MainActivity : AppCompatActivity(), PreloaderListener, IPermissionAwareActivity {

    private lateinit var preloader: ApplicationPreloader
    private var loading: Disposable? = null
    private var reactInstanceManager: ReactInstanceManager? = null
    private val permissionListeners = mutableMapOf<Int, IPermissionAwareActivity.IPermissionListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preloader = findViewById(R.id.preloader)!!
        preloader.setListener(this)
        preloader.preloadType = APPreloadURLType.Image
        preloader.loadView()
        // Held so onDestroy can dispose it. Otherwise a load that finishes after the activity is
        // gone would still run the hooks and touch the preloader. Results are observed on the main
        // thread because the callback works with views.
        loading = AppDataLoader.initialize(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { PluginManager.getInstance().executeHooks(this, true) { preloader.closePreloader() } }
    }

    override fun onPreloaderStart() {}

    override fun onIntroVideoFinished() {}

    /**
     * The app data is loaded and the plugins' startup hooks have run: the error monitoring plugins
     * of the plugin list start (on a first start the list was not there when the SDK started them),
     * and the list names the React packages that join the app's own; then the plugins' ready hooks
     * run.
     */
    override fun onPreloaderFinish() {
        ErrorMonitoringUtil.initPlugins(application)
        // The plugin manager is injected before the packages are read from the plugin
        // configuration.
        val packagesUtils = ReactNativePackagesUtils().apply { inject(PluginManager.getInstance()) }
        val manager = ReactInstanceManager.builder()
            .setApplication(application)
            .addPackages(listOf(APReactNativeBridgePackage()) + packagesUtils.getPackagesFromPluginConfiguration())
            // What JavaScript throws is logged, a JavascriptException, for the crash reports.
            .setNativeModuleCallExceptionHandler { APLogger.error("QuickBrickManager", it.message ?: "", it) }
            .build()
        // Stays null until the preloader finishes, hence the safe calls in the lifecycle methods.
        reactInstanceManager = manager
        val rootView = ReactRootView(this)
        findViewById<ViewGroup>(R.id.react_root)!!.addView(rootView)
        rootView.startReactApplication(manager, getString(R.string.app_name), null)
        // onResume may have run before the manager existed, so the host is resumed here.
        manager.onHostResume(this)
        // Second pass of the hooks, after React has started. Its callback does nothing.
        PluginManager.getInstance().executeHooks(this, false) {}
    }

    override fun onResume() {
        super.onResume()
        reactInstanceManager?.onHostResume(this)
    }

    override fun onPause() {
        // Paused before super, and destroyed before super in onDestroy, mirroring resume after
        // super.
        reactInstanceManager?.onHostPause()
        super.onPause()
    }

    override fun onDestroy() {
        loading?.dispose()
        reactInstanceManager?.onHostDestroy()
        super.onDestroy()
    }

    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: IPermissionAwareActivity.IPermissionListener
    ) {
        // One listener per request code: a second request with the same code replaces the first
        // listener.
        permissionListeners[requestCode] = listener
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Removed as it is delivered, so each listener is called at most once. A result for an
        // unknown code is ignored.
        permissionListeners.remove(requestCode)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
