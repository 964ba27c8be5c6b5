package com.calletro.start

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.media.MediaCodecInfo
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Looper
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.android.vending.billing.InAppBillingService
import com.google.android.gms.ads.identifier.AdvertisingIdService
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.calletro.R
import com.calletro.downloader.DownloaderManager
import com.calletro.quickbrickplayerplugin.playerexo.PlayerViewModel
import com.google.android.exoplayer2.offline.DownloadService
import com.calletro.ui.MainActivity
import com.calletro.util.AppData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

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
        // The folder need not exist; a path is enough for the field to be set.
        application.applicationInfo.nativeLibraryDir = File(application.dataDir, "lib").path
        // Each Robolectric test is a new process, whose startup runs its initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The same for the app's data, which a new process loads again.
        AppData::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // The same for the app's one DownloaderManager (made with the process's context) and the
        // download service's hold on it.
        DownloaderManager.Companion::class.java.superclass.run {
            // Both fields sit on the companion's superclass and are set on the companion object
            // itself. The creator is given again and calls the private (Context) constructor, so
            // the next instance is built with the context passed then.
            getDeclaredField("instance").apply { isAccessible = true }.set(DownloaderManager, null)
            getDeclaredField("creator").apply { isAccessible = true }.set(DownloaderManager, { context: Context ->
                DownloaderManager::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }.newInstance(context)
            })
        }
        // Clears the download service's hold on the manager, which would otherwise keep the
        // previous one.
        DownloadService.clearDownloadManagerHelpers()
        // And the player that the player views and the player service share.
        PlayerViewModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The harness's own records go with the old application. Toasts are counted from 0 because
        // the new application's list of shown toasts starts empty.
        services.clear()
        notifications.clear()
        toasts = 0
        // A device that is online: its network is validated, which DownloadManager waits for.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // Google Play services and the Play Store. Play services' client libraries take them for
        // what they are only when both are signed with Google's certificate, which the libraries
        // carry: the device's packages have it.
        val google = Signature(Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzf").apply { isAccessible = true }
            .invoke((Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>)[0]) as ByteArray)
        listOf("com.android.vending", "com.google.android.gms").forEach { name ->
            shadowOf(application.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                signatures = arrayOf(google)
                // Play services whose package is not enabled count as unavailable.
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
        // The Play Store's billing service, which Play Billing binds to; a test places purchases in it.
        playStore = InAppBillingService(Paths.get("stubs/play-store/products.json"))
        // Play services' advertising id service, which AdvertisingIdClient binds to.
        val adIdService = ComponentName("com.google.android.gms", AdvertisingIdService::class.java.name)
        val adIdStart = "com.google.android.gms.ads.identifier.service.START"
        val store = ComponentName("com.android.vending", InAppBillingService::class.java.name)
        shadowOf(application.packageManager).run {
            // Each service must be added before a filter can be given to it.
            addServiceIfNotPresent(store)
            addIntentFilterForService(store, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
            addServiceIfNotPresent(adIdService)
            addIntentFilterForService(adIdService, IntentFilter(adIdStart))
        }
        // Binding to the store's component hands back this billing service as its binder.
        shadowOf(application).setComponentNameAndServiceForBindService(store, playStore)
        // AdvertisingIdClient binds by the action and package, not by the component, so the binder
        // is keyed on that intent.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(Intent(adIdStart).setPackage(adIdService.packageName),
            adIdService, AdvertisingIdService(application.contentResolver))
        addAacDecoder()
        // Last, so the initializers it runs find the network, Play services and the decoder in
        // place.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calletro.androidx-startup")
    }

    /**
     * Set by initialize; reading it before then throws.
     */
    lateinit var playStore: InAppBillingService

    /**
     * A device decodes AAC; Robolectric has no decoder. This one gives each AAC frame its 1024
     * samples per channel, silent (the sound itself is not decoded).
     */
    private fun addAacDecoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC) }
        val level = MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AAC_DECODER).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(arrayOf(level)).build()).build())
        // Input buffers of 10,000 bytes and output buffers of 16,384. One frame takes at most 1024
        // × 2 × 8 channels = 16,384 bytes.
        ShadowMediaCodec.addDecoder(AAC_DECODER, ShadowMediaCodec.CodecConfig(10_000, 16_384, object : ShadowMediaCodec.CodecConfig.Codec {
            private var frameBytes = 0

            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                // 1024 samples × 2 bytes (16-bit PCM) × channels. Stereo gives 4,096 bytes. A
                // format without a channel count throws here.
                frameBytes = 1024 * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            }

            override fun process(input: ByteBuffer, output: ByteBuffer) {
                // An empty buffer, as at the end of the stream, gives no output.
                if (!input.hasRemaining()) return
                // The whole input counts as consumed.
                input.position(input.limit())
                // Zero bytes, which is silence. More than 8 channels would overflow the output
                // buffer.
                output.put(ByteArray(frameBytes))
            }
        }))
    }

    private const val AAC_DECODER = "start.aac.decoder"

    fun start(): ActivityController<MainActivity> {
        initialize()
        return launch()
    }

    /**
     * The activity is created, started, resumed and made visible before this returns.
     */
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
        // The condition is checked before the deadline, so it still wins in the last round. A
        // timeout of 0 still runs one round.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            startServices()
            showNotifications()
            showToasts()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            // Real time lets background threads work. The looper's clock then moves by the same
            // step, so delayed messages come due as they would on a device.
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
    }

    private const val STEP_MS = 20L

    /**
     * One controller per service class name, so each service is created once.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    /**
     * Start ids rise over every service and are not reset by initialize.
     */
    private var startId = 0
    private val notifications = mutableMapOf<Int, String>()

    /**
     * Robolectric only records the services that the app starts and stops: as a device does, each
     * is created once and handed every start, and destroyed once the app or the service itself
     * stops it.
     */
    private fun startServices() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break
            // Another app's service (the Play Store's, Play services') runs in that app, as the binder given to it.
            if ((intent.component?.packageName ?: intent.`package`) != RuntimeEnvironment.getApplication().packageName) continue
            val service = services.getOrPut(intent.component!!.className) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>).create()
            }
            service.withIntent(intent).startCommand(0, ++startId)
        }
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService ?: break
            // A stop for a service that is not running does nothing.
            services.remove(intent.component?.className)?.let(::destroy)
        }
        // The list is filtered first, so entries are never removed from the map while iterating
        // it.
        services.values.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { services.values.remove(it); destroy(it) }
    }

    /**
     * The device destroys the service and removes its foreground notification, which Robolectric
     * leaves to the service's call of Service.onDestroy (ExoPlayer's DownloadService makes none).
     */
    private fun destroy(service: ServiceController<out Service>) {
        service.destroy()
        // Only a notification still attached to the service is cancelled.
        shadowOf(service.get()).takeIf { it.isLastForegroundNotificationAttached }?.let {
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!.cancel(it.lastForegroundNotificationId)
        }
    }

    /**
     * Prints each notification that the app shows, and each change of one, as
     * "notification ID TITLE: TEXT", and "notification ID removed" when it goes.
     */
    private fun showNotifications() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        val active = manager.activeNotifications
        active.forEach {
            val extras = it.notification.extras
            // With no title, the big text stands in; a missing part prints as empty.
            val line = "${extras.getCharSequence(Notification.EXTRA_TITLE) ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: ""}: " +
                "${extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}"
            // put returns the previous line, so only a new or changed notification is printed.
            if (notifications.put(it.id, line) != line) println("notification ${it.id} $line")
        }
        (notifications.keys - active.map { it.id }.toSet()).forEach {
            notifications.remove(it)
            println("notification $it removed")
        }
    }

    private var toasts = 0

    /** Prints each toast that the app shows, as "toast TEXT". */
    private fun showToasts() {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        // toasts is the index of the first toast not yet printed.
        while (toasts < shown.size) println("toast ${toastText.get(shadowOf(shown[toasts++]))}")
    }

    // The text of a shown toast, which Robolectric keeps but gives only for the latest.
    private val toastText = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
}
