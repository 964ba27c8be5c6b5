/*
 * Watches the device's physical rotation and forwards each change to the UI layer as a from/to
 * pair. Construction enables the sensor listener and, on the UI thread, ties it to the activity
 * lifecycle so it is disabled at destroy; when orientation can't be detected, neither happens.
 * Each reading is normalised through OrientationUtils and compared with lastKnownRotation, the
 * only state kept. A change is passed on only when the UI layer is ready and auto-rotate is on.
 */
package com.calletro.ui.quickbrick.listeners

import android.provider.Settings
import android.view.OrientationEventListener

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.calletro.ui.interfaces.IUILayerManager
import com.calletro.ui.quickbrick.utility.OrientationUtils
import com.calletro.util.APLogger

class OrientationListener(private val activity: AppCompatActivity,
                          private val uiLayer: IUILayerManager) : OrientationEventListener(activity), LifecycleObserver {
    companion object {
        private const val TAG = "OrientationListener"
    }

    /**
     * Starts at 0, so the first change is reported as coming from whatever 0 maps to.
     */
    private var lastKnownRotation = 0

    init {
        if (canDetectOrientation()) {
            enable()
            activity.runOnUiThread {
                activity.lifecycle.addObserver(this)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        disable()
    }

    override fun onOrientationChanged(orientation: Int) {
        val normalisedOrientation = OrientationUtils.normaliseOrientation(orientation)
        if (normalisedOrientation == ORIENTATION_UNKNOWN || lastKnownRotation == normalisedOrientation) {
            return
        }

        val fromOrientation = OrientationUtils.jsOrientationMapper(lastKnownRotation)
        // Updated before the readiness and auto-rotate checks, so a change that isn't reported is
        // still recorded and is never sent later.
        lastKnownRotation = normalisedOrientation
        val toOrientation = OrientationUtils.jsOrientationMapper(normalisedOrientation)

        // A missing setting reads as the default 0, which counts as auto-rotate off.
        val rotationEnabled = Settings.System.getInt(
            activity.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1

        val uiLayerManager = uiLayer
        if (uiLayerManager.isReady() && rotationEnabled) {
            APLogger.info(TAG, "Reporting onOrientationChanged event to UI: ${OrientationUtils.name(fromOrientation)} -> ${OrientationUtils.name(toOrientation)} at $orientation degrees")
            uiLayerManager.deviceOrientationChange(fromOrientation, toOrientation)
        }
    }
}
