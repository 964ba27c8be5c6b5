/*
 * Requests the Android 13 notification permission and, once a result arrives, stores a flag in
 * LocalStorage so the user is not asked again. requestNotificationPermission returns early if the
 * permission is already held, the flag is set, the platform is older, or the activity cannot route
 * permission results. Otherwise it asks through IPermissionAwareActivity. In the result callback
 * it publishes a grant event on the EventBus for DownloaderService and sets the flag.
 */
package app.playback

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.calletro.app.IPermissionAwareActivity
import com.calletro.downloader.DownloaderService
import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import androidx.core.content.ContextCompat
import kotlin.math.abs

/**
 * Requests the notification permission on Android 13 and above and remembers that it was requested.
 * See DownloaderService for more details.
 */
object NotificationPermissionHelper {
    const val TAG = "NotificationPermissionHelper"
    const val userPreferencesNamespace = "user_preferences"
    const val notificationsPermissionRequestedFlag = "notifications_permission_requested"

    fun shouldRequestNotificationPermission(): Boolean {
        // Any stored value other than the exact text "true", including no value at all, means the
        // permission may still be requested.
        return !("true" == LocalStorage.get(notificationsPermissionRequestedFlag,
            userPreferencesNamespace))
    }

    fun requestNotificationPermission(currentActivity: Activity) {
        if (hasNotificationPermission(currentActivity))
            return

        if (!shouldRequestNotificationPermission())
            return

        // Below Android 13 hasNotificationPermission already returns true, so this check only
        // matters if the order of the checks above changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return

        val activity = currentActivity as? IPermissionAwareActivity
        if (activity == null) {
            APLogger.error(TAG, "Activity does not implement IPermissionAwareActivity")
            return
        }

        val requestCode = abs(-1925850455)

        activity.requestPermissions(arrayOf(permission.POST_NOTIFICATIONS), requestCode) { _, _, grantResults ->
            var allGranted = true
            // An empty result array skips the loop and counts as granted.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    APLogger.info(TAG, "User rejected notification permission")
                    allGranted = false
                    break
                }
            }
            // The granted event is only published when every requested permission was granted
            if (allGranted) {
                EventBus.instance.publish(Event(DownloaderService.NotificationPermissionsGrantedEvent(), "NotificationPermissionHelper"))
            }
            // The flag is set whatever the user chose, so after a rejection the user is never
            // asked again.
            markPermissionRequested()
            true
        }
    }

    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun markPermissionRequested() {
        LocalStorage.set(notificationsPermissionRequestedFlag, "true", userPreferencesNamespace)
    }
}
