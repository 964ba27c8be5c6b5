/*
 * Holds the view only to reach the current activity of its React context. After release, or when
 * the context has no such activity, enterPiP does nothing.
 */
package com.calletro.quickbrickplayerplugin.api

import android.app.PictureInPictureParams
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.facebook.react.bridge.ReactContext

/**
 * Puts the activity that shows the player view into picture-in-picture.
 */
@RequiresApi(Build.VERSION_CODES.O)
class PiPHandler(private var view: View?) {

    fun enterPiP() {
        val activity = (view?.context as? ReactContext)?.currentActivity ?: return
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    fun release() {
        view = null
    }
}
