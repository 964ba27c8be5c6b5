/*
 * Builds one PlayerNotificationManager at a time and keeps it in the object, clearing the previous
 * one first. The description adapter reads the provider's entry through MediaInfoExtractor on each
 * call, so the notification shows whatever the entry holds when it redraws. Tapping the
 * notification opens the app's launch activity. No player is set here, so the caller must attach
 * one to the returned manager.
 */
package com.calletro.quickbrickplayerplugin.playerexo.utility

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import app.media.metadata.MediaInfoExtractor
import com.calletro.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * The media notification of background playback: title and summary of the playing entry, with
 * the player's controls. It shares its id and channel with the player service's own notification,
 * which it replaces.
 */
object NotificationMediaControlsHelper {
    private const val NOTIFICATION_ID = 1
    private const val CHANNEL_ID = "default_player"

    private var notificationManager: PlayerNotificationManager? = null

    interface IEntryProvider {
        val entry: Map<String, Any>?
    }

    fun getNotificationId(): Int = NOTIFICATION_ID

    fun createNotificationManager(
        entryProvider: IEntryProvider,
        context: Context,
        mediaSession: MediaSessionCompat,
        listener: PlayerNotificationManager.NotificationListener,
    ): PlayerNotificationManager? {
        // Clearing first makes an earlier manager let go of its player before it is replaced.
        clear()
        val adapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
            private fun metadata() = MediaInfoExtractor.buildMediaMetadata(entryProvider.entry)

            override fun getCurrentContentTitle(player: Player): CharSequence =
                metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""

            override fun getCurrentContentText(player: Player): CharSequence? =
                metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)

            override fun createCurrentContentIntent(player: Player): PendingIntent? =
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    // Uses request code 0 and an immutable intent; without a launch intent the
                    // notification has no tap action.
                    PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
                }

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback,
            ): Bitmap? = null
        }
        return PlayerNotificationManager.Builder(context, NOTIFICATION_ID, CHANNEL_ID)
            .setChannelNameResourceId(R.string.notifications_control_channel_title)
            .setChannelDescriptionResourceId(R.string.notifications_control_channel_description)
            .setMediaDescriptionAdapter(adapter)
            .setNotificationListener(listener)
            .build()
            .also {
                // Gives the notification the media session's token, then stores the manager so
                // clear can release it later.
                it.setMediaSessionToken(mediaSession.sessionToken)
                notificationManager = it
            }
    }

    /**
     * Takes the notification down: its manager lets go of the player.
     */
    fun clear() {
        notificationManager?.setPlayer(null)
        notificationManager = null
    }
}
