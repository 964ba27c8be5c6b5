/*
 * Foreground service that keeps the shared player alive in the background. On creation it enters
 * the foreground with a placeholder notification and takes the player from the PlayerViewModel
 * singleton. It then retains the view model, observes its player, and gives the player a
 * notification listener that moves foreground state with the player's own notifications. It stops
 * itself when it cannot enter the foreground, when no player exists, or when the observed player
 * becomes null. onDestroy releases the view model only when it was retained.
 */
package com.calletro.quickbrickplayerplugin.playerexo

import com.calletro.R
import android.app.Notification
import android.app.NotificationManager
import android.app.ServiceStartNotAllowedException
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.playerexo.utility.NotificationMediaControlsHelper
import com.calletro.util.APLogger
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil

class PlayerService : LifecycleService(), Observer<IPlayer?> {
    companion object {
        private const val LOG_TAG = "LifecycleService"
        private const val CHANNEL_ID = "default_player"

        fun createIntent(context: Context): Intent = Intent(context.applicationContext, PlayerService::class.java)

        /**
         * Returns what stopService reports, that is whether a running service was asked to stop.
         */
        fun stop(context: Context): Boolean = context.stopService(Intent(context, PlayerService::class.java))
    }

    class ServiceBinder(
        val service: PlayerService,
    ) : Binder()

    private lateinit var binder: ServiceBinder
    /**
     * Set only after the foreground start succeeds. onDestroy reads it only when player is
     * non-null, and player is assigned after this.
     */
    private lateinit var sharedPlayer: PlayerViewModel

    private var player: PlayerExo? = null

    private fun createForegroundNotification(): Notification {
        NotificationUtil.createNotificationChannel(
            this,
            CHANNEL_ID,
            R.string.notifications_control_channel_title,
            R.string.notifications_control_channel_description,
            NotificationManager.IMPORTANCE_LOW,
        )
        val builder =
            NotificationCompat
                .Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.exo_notification_small_icon)
                .setContentTitle(getString(R.string.notifications_control_channel_title))
                .setContentText(null)
                .setOngoing(true)
        return builder.build()
    }

    /**
     * A null value, such as after PlayerViewModel.releaseInstance clears the live data, stops the
     * service. A non-null value changes nothing.
     */
    override fun onChanged(value: IPlayer?) {
        if (value == null) {
            stopSelf()
        }
    }

    /**
     * On Android 12 and later, startForeground can throw ServiceStartNotAllowedException when the
     * app may not start a foreground service. That case is reported as false instead of
     * propagating; earlier versions call it directly.
     */
    private fun startForegroundSafely(
        notificationId: Int,
        notification: Notification,
    ): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(notificationId, notification)
                true
            } catch (e: ServiceStartNotAllowedException) {
                APLogger.error(LOG_TAG, "Failed to start foreground service", e)
                false
            }
        } else {
            startForeground(notificationId, notification)
            true
        }

    override fun onBind(intent: Intent): IBinder {
        // LifecycleService needs super.onBind to dispatch its lifecycle events. The returned
        // binder gives bound clients this service instance.
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Created before anything can fail, so onBind has a binder even when onCreate stops early.
        binder = ServiceBinder(this)

        if (!startForegroundSafely(NotificationMediaControlsHelper.getNotificationId(), createForegroundNotification())) {
            APLogger.error(LOG_TAG, "Failed to start foreground service")
            stopSelf()
            return
        }

        sharedPlayer = PlayerViewModel.getOrCreate()
        player = sharedPlayer.playerLiveData.value as PlayerExo?
        if (player == null) {
            APLogger.error(LOG_TAG, "No player in PlayerViewModel state")
            stopSelf()
            return
        }

        // retain pairs with the release in onDestroy. Observing with the service as lifecycle
        // owner ends the observation when the service is destroyed.
        sharedPlayer.retain()
        sharedPlayer.playerLiveData.observe(this, this)
        player?.setNotificationListener(
            object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean,
                ) {
                    // An ongoing notification keeps the service in the foreground, showing the
                    // player's notification. A non-ongoing one calls stopForeground(false), which
                    // leaves the notification shown but ends foreground state.
                    if (ongoing) {
                        if (!startForegroundSafely(notificationId, notification)) {
                            APLogger.error(LOG_TAG, "Failed to start foreground service")
                            stopSelf()
                        }
                    } else {
                        stopForeground(false)
                    }
                }
            },
        )
        player?.enableNowPlaying(true)

        APLogger.info(LOG_TAG, "Service was created")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            sharedPlayer.release()
        }
        player?.setNotificationListener(null)
        APLogger.info(LOG_TAG, "Service was stopped")
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // looks the player up again and stops if there is none.
        return START_STICKY
    }

    override fun onTaskRemoved(intent: Intent?) {
        // Stops only when the player asks for it and the removed task's intent has ACTION_MAIN;
        // otherwise playback continues.
        if (player?.stopOnTaskRemoval() == true && Intent.ACTION_MAIN == intent?.action) {
            APLogger.info(LOG_TAG, "Stopping background playback since app task was removed")
            stopSelf()
        }
    }
}
