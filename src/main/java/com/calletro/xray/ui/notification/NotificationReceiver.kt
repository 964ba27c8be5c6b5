/*
 * Hands out a broadcast PendingIntent that targets this receiver and carries a caller-chosen
 * action. When any broadcast arrives, the receiver logs the action and opens LogActivity, whatever
 * the action was.
 */
package com.calletro.xray.ui.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.calletro.plugin.xray.ui.LogActivity

class NotificationReceiver : BroadcastReceiver() {
    companion object {
        @JvmField
        val pendingIntentFlags: Int =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PendingIntent.FLAG_CANCEL_CURRENT
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            }

        fun createBroadcastIntent(context: Context, action: String?): PendingIntent {
            // The request code is always 1, but intents with different actions still give separate
            // PendingIntents. Asking again for the same action cancels the earlier one.
            return PendingIntent.getBroadcast(
                context,
                1,
                Intent(context, NotificationReceiver::class.java)
                    .setAction(action),
                pendingIntentFlags
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("NotificationReceiver", "Intent action " + intent.action)
        // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the activity.
        context.startActivity(Intent(context, LogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
