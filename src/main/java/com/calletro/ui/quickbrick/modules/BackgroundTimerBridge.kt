/*
 * Gives JavaScript timers that run on the main looper. Each timer is a Handler message whose what
 * field is the timer ID, and when it fires, the BackgroundTimer.timer.fired event is emitted to
 * JavaScript with that ID.
 */
package com.calletro.ui.quickbrick.modules

import android.os.Handler
import android.os.Looper

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class BackgroundTimerBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        private const val NAME = "BackgroundTimer"
        private const val EVENT = "$NAME.timer.fired"
    }

    private val handler: Handler

    init {
        handler = Handler(Looper.getMainLooper(), Handler.Callback {
            reactApplicationContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(EVENT, it.what)
            // Returning true marks the message as handled.
            true
        })

    }

    override fun getName(): String {
        return NAME
    }

    override fun invalidate() {
        super.invalidate()
        // Drops every pending timer so none fires after the module is invalidated.
        handler.removeCallbacksAndMessages(null)
    }

    @ReactMethod
    fun setTimeout(timerID: Int, delay: Int): Boolean {
        // Returns false if the message couldn't be queued. A reused ID queues a second message,
        // and clearTimeout removes all pending messages with that ID.
        return handler.sendMessageDelayed(handler.obtainMessage(timerID), delay.toLong())
    }

    @ReactMethod
    fun clearTimeout(timerID: Int) {
        handler.removeMessages(timerID)
    }
}
