/*
 * Exposes a React Native module that opens the device calendar's "new event" screen already filled
 * in with event details. A JavaScript call passes a map, which is turned into NewEvent and then
 * into an insert intent on the calendar events content URI. The user confirms or cancels in the
 * calendar app. Any exception while reading the map or starting the intent rejects the promise
 * with its message.
 */
package com.calletro.plugin.calendarmanager.reactnative

import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events

import androidx.annotation.Keep

import com.calletro.reactnative.utils.obj2rn.ReactNativeDeserializer
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import java.util.HashMap

class CalendarManagerBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @Keep
    data class NewEvent(
        val eventId: String? = null,
        val startDate: Long,
        val endDate: Long,
        val allDay: Boolean? = false,
        val title: String,
        val notes: String? = null,
        val location: String? = null,
        val url: String? = null,
        val entry: HashMap<String, Any>? = null
    )

    companion object {
        private const val NAME = "CalendarManager"
        private const val TAG = "CalendarManager"
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun presentEventCreatingDialog(eventData: ReadableMap, promise: Promise) {
        try {
            // The !! turns a null result into a NullPointerException, which the catch below turns
            // into a rejection.
            val event = ReactNativeDeserializer.fromRN(eventData, NewEvent::class.java)!!
            insertEvent(event)
            // Resolves once the intent is launched, not when an event is saved, so a user who
            // cancels still yields true.
            promise.resolve(true)
        } catch (e: Exception) {
            APLogger.error(TAG, "Failed to create event: ${e.message}")
            promise.reject(TAG, e.message)
        }
    }

    private fun insertEvent(
            event: NewEvent,
    ) {
        val intent = Intent(Intent.ACTION_INSERT)
                .setData(Events.CONTENT_URI)
                .putExtra(Events.TITLE, event.title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startDate)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endDate)
                .putExtra(Events.EVENT_LOCATION, event.location)
                .putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE)
                .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE)
        // Build description from notes with a link to the app
        var description = event.notes ?: ""

        val url = event.url
        // With notes "Bring docs" and url u, the description becomes "Bring docs", a newline, then
        // an anchor to u labelled with the app name. Without a url, it is just the notes, or
        // empty.
        if (url != null) {
            if (description.isNotEmpty()) {
                description += "\n"
            }
            val appName = OSUtil.getApplicationName()

            description += "<a href=\"$url\">$appName</a>"
        }

        intent.putExtra(Events.DESCRIPTION, description)

        // A null or false allDay leaves the extra out entirely.
        if (event.allDay == true) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.allDay)
        }

        // With no current activity nothing is shown, yet the caller still resolves true.
        currentActivity?.let { it.startActivity(intent) }
    }
}
