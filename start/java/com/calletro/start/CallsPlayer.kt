package com.calletro.start

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.calletro.R
import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.debugging.DebugFeatures
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.reactnative.utils.obj2rn.ReactNativeSerializer
import com.calletro.ui.quickbrick.profiling.PerformanceOverlayView
import com.calletro.util.serialization.SerializationUtils
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.common.JavascriptException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Plays the JavaScript side from a calls file, one line at a time:
 *   Module.method [json args]       calls a @ReactMethod; Promise and Callback parameters are
 *                                   supplied here, and what they receive is printed; "now+MS"
 *                                   for a number is the wall-clock time in milliseconds plus MS
 *   open ACTION [URI] [{extras}]    starts the Activity that the Intent resolves to
 *   broadcast ACTION [{extras}]     sends a broadcast
 *   wait MS                         lets the app run for that long
 *   screen NAME                     prints the current screen and writes target/start/NAME.png
 *   network off|on                  takes the device's network away or gives it back
 *   overlay                         shows the profiling overlay over the React root view, opened
 *   cast                            prints the Cast options that the app gives the Cast framework
 *   flag NAME                       the debug feature flag is on from the start, as an earlier
 *                                   run left it (read before the app starts, see [presets])
 *   type ID|N TEXT                  sets the text of the view #ID, or of the Nth text field of the
 *                                   dialog on top or else the screen (\n starts a new line)
 *   click ID | click "TEXT"         clicks the view #ID, or the list item or view showing TEXT,
 *                                   in the dialog on top or else the screen; prints a new dialog
 *                                   and an Activity that the click starts, which it shows
 *   tap ID [ACTION]                 taps the shown notification ID, or its action of that title
 *   home                            the user leaves the app (Home)
 *   throw MESSAGE                   JavaScript throws an error that it does not catch
 *   return                          the user comes back to the app, out of picture-in-picture
 *   select ID N                     selects item N of the spinner #ID
 *   clipboard                       prints the clipboard's text
 *   items ID                        prints the items of the list #ID
 *   files                           prints each file of the app's files folders, with its first line
 *   view COMPONENT TAG {props}      shows a view of that component (its view manager creates it,
 *                                   under that tag) and sets its props; again, sets its props
 *   drop TAG                        drops that view, as React Native does when JavaScript unmounts it
 *   analytics NAME [{params}]       the app logs an analytics event, as its preloader does
 * {filesDir} stands for the app's files folder. Lines starting with # are comments. Events the app
 * emits to JavaScript are printed as they come.
 */
class CallsPlayer(private var controller: ActivityController<out Activity>) {
    // The current screen.
    private val activity get() = controller.get()
    /**
     * Evaluated once, so this stays the first Activity even after show() replaces the controller.
     */
    private val launcher = activity

    // React Native of the current screen, or else of the launcher under it.
    private val context: ReactContext
        get() = (findRoot(activity.window.decorView) ?: findRoot(launcher.window.decorView))?.reactInstanceManager?.currentReactContext
            ?: throw IllegalStateException("React Native is not started")

    /**
     * Blank and # lines are skipped; an error in one line is printed and the next line still runs.
     */
    fun play(file: File) = file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
        println("> $line")
        try {
            // {filesDir} is replaced with the current Activity's files folder before the line is
            // parsed.
            run(line.replace("{filesDir}", activity.filesDir.path))
        } catch (e: Exception) {
            println("< error ${describe(e)}")
        }
    }

    fun run(line: String) {
        // Splits off the first word; rest is "" when the line has only one word.
        val (word, rest) = line.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (word) {
            "open" -> open(rest)
            "broadcast" -> broadcast(rest)
            "wait" -> Launcher.runUntil(rest.trim().toLong()) { false }
            "screen" -> Screen.print(activity, File("target/start/${rest.trim()}.png"))
            "network" -> network(rest.trim() == "on")
            "overlay" -> overlay()
            "cast" -> cast()
            "flag" -> {}
            "type" -> rest.split(" ", limit = 2).let { (id, text) -> field(id).text = text.replace("\\n", "\n") }.also { settle() }
            "click" -> click(rest.trim())
            "tap" -> tap(rest.trim())
            "select" -> rest.split(Regex("\\s+")).let { (id, n) -> (find(id) as AdapterView<*>).setSelection(n.toInt()) }.also { settle() }
            "items" -> (find(rest.trim()) as AbsListView).let { list ->
                (0 until list.adapter.count).forEach { println("< item ${list.adapter.getView(it, null, list).all().mapNotNull { (it as? TextView)?.text }.joinToString(" | ")}") }
            }
            "clipboard" -> println("< clipboard ${activity.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text}")
            "files" -> listOf(activity.filesDir, activity.getExternalFilesDir(null)).flatMap { it?.listFiles()?.toList().orEmpty() }
                .filter { it.isFile }.forEach { println("< file ${it.name} ${it.length()} bytes: ${it.useLines { lines -> lines.firstOrNull() }}") }
            "view" -> view(rest)
            "drop" -> drop(rest.trim().toInt())
            "analytics" -> analytics(rest)
            "home" -> home()
            "throw" -> context.handleException(JavascriptException(rest))
            "return" -> returnToApp()
            else -> call(word, if (rest.isBlank()) JsonArray() else JsonParser.parseString(rest).asJsonArray)
        }
        // Runs after every command, so a picture-in-picture request made by any line is acted on
        // at once.
        followPictureInPicture()
    }

    // Whether the device has put the current Activity into picture-in-picture.
    private var inPictureInPicture = false

    /**
     * What a device does when the app asks for picture-in-picture, which Robolectric only records:
     * it refuses an Activity that does not declare support for it, and pauses one that enters it.
     */
    private fun followPictureInPicture() {
        // Acts only when the recorded mode has changed since the last check.
        if (activity.isInPictureInPictureMode == inPictureInPicture) return
        inPictureInPicture = activity.isInPictureInPictureMode
        if (!inPictureInPicture) return
        // An Activity without the flag has the request undone and the line fails with an error.
        if (activity.packageManager.getActivityInfo(activity.componentName, 0).flags and ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE == 0) {
            pictureInPicture.setBoolean(shadowOf(activity), false)
            inPictureInPicture = false
            throw IllegalStateException("${activity.javaClass.name} does not support picture-in-picture")
        }
        println("< picture-in-picture")
        // Pauses only a resumed Activity, so an Activity that is already paused is never paused
        // twice.
        if (stage() == Stage.RESUMED) controller.pause()
        settle()
    }

    private fun stage() = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)

    /**
     * The user leaves the app (Home): the Activity hears it (onUserLeaveHint), then is paused, and
     * stopped unless it went into picture-in-picture.
     */
    private fun home() {
        // userLeaving comes first, so an Activity that asks for picture-in-picture in
        // onUserLeaveHint gets it before the pause and is then not stopped.
        controller.userLeaving()
        followPictureInPicture()
        if (stage() == Stage.RESUMED) controller.pause()
        if (!activity.isInPictureInPictureMode) controller.stop()
        settle()
    }

    /**
     * The user comes back to the app (from the recent apps, or by expanding its picture-in-picture
     * window): the Activity leaves picture-in-picture and is resumed.
     */
    private fun returnToApp() {
        // Robolectric keeps the mode in a private field, which is cleared by reflection.
        pictureInPicture.setBoolean(shadowOf(activity), false)
        inPictureInPicture = false
        // An Activity that was in picture-in-picture is only paused, so it is resumed without a
        // restart.
        if (stage() == Stage.STOPPED) controller.restart()
        controller.resume()
        settle()
    }

    private fun call(name: String, args: JsonArray) {
        // A name without a dot has no second part and throws.
        val (moduleName, methodName) = name.split(".", limit = 2)
        val module = context.getNativeModule(moduleName) ?: throw IllegalArgumentException("No module $moduleName")
        // Overloads are not told apart: the first public @ReactMethod with that name is called.
        val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: throw IllegalArgumentException("No @ReactMethod $methodName in $moduleName")
        var answered = false
        // Remembered so that "finished" is printed only when this call finishes the Activity.
        val finishing = activity.isFinishing
        val given = args.iterator()
        // JSON arguments fill the other parameters in order; missing ones become null, which fails
        // for primitives, and extra ones are ignored.
        val arguments = method.parameterTypes.map { type ->
            when (type) {
                Promise::class.java -> PrintingPromise { answered = true }
                Callback::class.java -> Callback { values -> answered = true; println("< callback ${values.joinToString(", ") { show(it) }}") }
                else -> convert(if (given.hasNext()) given.next() else null, type)
            }
        }
        try {
            // Data is printed as JSON; any other object only by its class name.
            method.invoke(module, *arguments.toTypedArray())?.let { println("< returns ${if (isData(it)) show(it) else it.javaClass.name}") }
        } catch (e: InvocationTargetException) {
            println("< error ${describe(e.targetException)}")
            return
        }
        val waits = method.parameterTypes.any { it == Promise::class.java || it == Callback::class.java }
        // Waits up to 10 s for a Promise or Callback answer, otherwise runs 100 ms; the timeout
        // message is printed only for a method that waits.
        if (!Launcher.runUntil(if (waits) ANSWER_TIMEOUT_MS else 100) { waits && answered } && waits) {
            println("< no answer within ${ANSWER_TIMEOUT_MS / 1000} s")
        }
        shadowOf(activity).nextStartedActivity?.let { println("< started ${it.action} ${it.data ?: ""} ${it.extras ?: ""}") }
        if (activity.isFinishing && !finishing) println("< finished")
    }

    /** Whether a value is data that JavaScript can take, rather than an object of the app. */
    private fun isData(value: Any) = value is CharSequence || value is Number || value is Boolean || value is Map<*, *> ||
        value is Collection<*> || value is ReadableMap || value is ReadableArray

    private fun analytics(rest: String) {
        // Splits before the first whitespace that precedes "{": "open_screen {"id":"1"}" gives the
        // name and the params.
        val parts = rest.split(Regex("\\s+(?=\\{)"), limit = 2)
        // Every parameter value is read with asString, so a nested object or array throws.
        val params = parts.getOrNull(1)?.let { JsonParser.parseString(it).asJsonObject.entrySet().associate { (key, value) -> key to value.asString } }
        AnalyticsAgentUtil.logEvent(parts[0].trim(), params.orEmpty())
        settle()
    }

    private fun convert(value: JsonElement?, type: Class<*>): Any? = when {
        value == null || value.isJsonNull -> if (type.isPrimitive) throw IllegalArgumentException("Missing argument of type $type") else null
        type == String::class.java -> value.asString
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.asInt
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType ->
            // "now+MS": JavaScript's Date.now() + MS, the wall-clock time in milliseconds
            value.asString.removePrefix("now+").let { if (it == value.asString) value.asDouble else System.currentTimeMillis() + it.toDouble() }
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> value.asFloat
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.asLong
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.asBoolean
        else -> ReactNativeSerializer.toRN(value)
    }

    private fun open(rest: String) {
        val parts = rest.split(Regex("\\s+"), limit = 3)
        val intent = Intent(parts[0])
        // A second part starting with "{" is extras, otherwise it is the data URI; any third part
        // is extras.
        parts.getOrNull(1)?.let { if (it.startsWith("{")) extras(intent, it) else intent.data = Uri.parse(it) }
        parts.getOrNull(2)?.let { extras(intent, it) }
        val info = activity.packageManager.resolveActivity(intent, 0) ?: throw IllegalArgumentException("No Activity for $intent")
        // The resolved class is made explicit so show() can build the Activity.
        show(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name))
        shadowOf(activity).nextStartedActivity?.let { println("< started ${started(it)?.className} ${it.data ?: ""} ${it.extras ?: ""}") }
    }

    /**
     * Creates the app's Activity that the Intent names and prints its screen; the next lines act on it.
     */
    private fun show(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // The previous controller is neither paused nor destroyed here; every later line acts on
        // the new Activity.
        controller = Robolectric.buildActivity(cls, intent).setup()
        settle()
        Screen.print(activity, File("target/start/${cls.simpleName}.png"))
        if (activity.isFinishing) println("< finished")
    }

    /**
     * Prints the Activity that was started, if any: by its class, or by its Intent's action when
     * no Activity of the device takes it; shows it when it is the app's.
     */
    private fun showStarted() {
        val intent = shadowOf(activity).nextStartedActivity ?: return
        val component = started(intent)
        println("< started ${component?.className ?: intent.action} ${intent.data ?: ""} ${intent.extras ?: ""}")
        // Only the app's own Activities are shown; others are just printed.
        if (component?.packageName == activity.packageName) show(Intent(intent).setComponent(component))
    }

    /**
     * PerformanceOverlayView over the React root view, as create() places it, opened as a tap on its
     * button opens it.
     */
    private fun overlay() {
        PerformanceOverlayView.create(context, findRoot(activity.window.decorView)!!).findViewById<View>(R.id.btn_toggle).performClick()
        settle()
    }

    /** The Activity that a started Intent names or resolves to. */
    private fun started(intent: Intent) = intent.component
        ?: activity.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }

    private fun cast() = println("< receiver application id ${castOptions(activity).receiverApplicationId}")

    /**
     * A showing dialog comes first, then the Activity; a dismissed dialog is skipped.
     */
    private fun roots() = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    /** The view #ID, or the Nth text field of the dialog on top or else the screen. */
    private fun field(id: String): TextView = id.toIntOrNull()?.let { n ->
        roots().firstNotNullOfOrNull { root -> root.all().filterIsInstance<EditText>().elementAtOrNull(n - 1) } ?: throw IllegalArgumentException("No text field $n")
    } ?: find(id) as TextView

    /**
     * getIdentifier returns 0 for an unknown name, which ends in the "No view" error.
     */
    private fun find(id: String): View = activity.resources.getIdentifier(id, "id", activity.packageName).takeIf { it != 0 }
        ?.let { number -> roots().firstNotNullOfOrNull { it.findViewById<View>(number) } } ?: throw IllegalArgumentException("No view #$id")

    private fun click(target: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val text = target.removeSurrounding("\"")
        // An unquoted target is an id, and a disabled view is reported, not clicked; a quoted one
        // tries list items first, then any text view containing the text.
        if (text == target) find(target).let { if (it.isEnabled) it.performClick() else println("< #$target is disabled") }
        else roots().firstNotNullOfOrNull { root -> clickItem(root, text) ?: root.all().firstOrNull { shows(it, text) }?.performClick() }
            ?: throw IllegalArgumentException("Nothing shows $target")
        settle()
        // Printed only for a dialog that differs from the one on top before the click and is still
        // showing.
        ShadowDialog.getLatestDialog()?.takeIf { it !== dialog && it.isShowing }?.let { println("< dialog"); Screen.describe(it.window!!.decorView, 1) }
        showStarted()
    }

    /**
     * Taps the notification once it shows (the app runs until it does, a few seconds at most): sends its
     * content intent, or the intent of its action of that title.
     */
    private fun tap(rest: String) {
        val (id, title) = rest.split(Regex("\\s+"), limit = 2).let { it[0].toInt() to it.getOrNull(1) }
        val shown = { activity.getSystemService(NotificationManager::class.java).activeNotifications.firstOrNull { it.id == id }?.notification }
        // Polls up to 5 s; the check after it still fails if the notification never shows.
        Launcher.runUntil(TAP_TIMEOUT_MS) { shown() != null }
        val notification = shown() ?: throw IllegalArgumentException("No notification $id")
        // An action is matched by its exact title.
        val intent = if (title == null) notification.contentIntent else notification.actions?.firstOrNull { it.title.toString() == title }?.actionIntent
        (intent ?: throw IllegalArgumentException("Notification $id has nothing to tap${title?.let { " named $it" } ?: ""}")).send()
        settle()
        showStarted()
    }

    /**
     * Clicks the first item that shows the text in a list under the root; null when none does.
     */
    private fun clickItem(root: View, text: String): Boolean? = root.all().filterIsInstance<AbsListView>().firstNotNullOfOrNull { list ->
        (0 until list.adapter.count).firstOrNull { list.adapter.getView(it, null, list).all().any { view -> shows(view, text) } }
            ?.let { list.performItemClick(null, it, list.adapter.getItemId(it)) }
    }

    /**
     * Lets posted work and short delays run for 100 ms.
     */
    private fun settle() = Launcher.runUntil(100) { false }

    /**
     * A substring match: "Play" also matches "Play all".
     */
    private fun shows(view: View, text: String) = (view as? TextView)?.text?.contains(text) == true

    private fun View.all(): Sequence<View> = sequence {
        yield(this@all)
        if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
    }

    private val uiManager get() = context.getNativeModule(UIManagerModule::class.java)!!.nativeViewHierarchyManager
    /**
     * Keyed by tag; a tag that is present means its view is already shown.
     */
    private val managers = mutableMapOf<Int, ViewManager<View, *>>()

    @Suppress("UNCHECKED_CAST")
    private fun view(rest: String) {
        val parts = rest.split(Regex("\\s+"), limit = 3)
        val tag = parts[1].toInt()
        val shown = tag in managers
        val manager = managers.getOrPut(tag) {
            (context.viewManagers.singleOrNull { it.name == parts[0] } ?: throw IllegalArgumentException("No view manager ${parts[0]}")) as ViewManager<View, *>
        }
        // A device draws a frame every 16 ms, not as soon as a view asks for one: a view that asks
        // after each layout (the player view) would keep the main looper from ever being idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // A known tag reuses its view; a new one is created, given the tag as id, added under the
        // React root and registered.
        val view = if (shown) uiManager.resolveView(tag) else
            manager.createView(ThemedReactContext(context as ReactApplicationContext, activity)).also {
                it.id = tag
                findRoot(activity.window.decorView)!!.addView(it)
                uiManager.addView(tag, it)
            }
        JsonParser.parseString(parts.getOrElse(2) { "{}" }).asJsonObject.entrySet().forEach { (name, value) ->
            val setter = manager.javaClass.methods.singleOrNull { it.getAnnotation(ReactProp::class.java)?.name == name }
                ?: throw IllegalArgumentException("No prop $name of ${parts[0]}")
            try {
                // Parameter 0 is the view, and parameter 1 is the prop value converted to its
                // type.
                setter.invoke(manager, view, convert(value, setter.parameterTypes[1]))
            } catch (e: InvocationTargetException) {
                // Rethrows the prop setter's own exception so the printed error names it.
                throw e.targetException
            }
        }
        settle()
    }

    private fun drop(tag: Int) {
        val view = uiManager.resolveView(tag)
        // The view manager hears of the drop before the view leaves its parent and the registry.
        managers.remove(tag)!!.onDropViewInstance(view)
        (view.parent as ViewGroup).removeView(view)
        uiManager.removeView(tag)
        settle()
    }

    private var network: NetworkInfo? = null

    /** The device's network goes or comes back, and the app's network callbacks hear it. */
    private fun network(on: Boolean) {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Saved only while a network is active, so a second "off" keeps the first one for "on" to
        // restore.
        if (!on) network = connectivity.activeNetworkInfo ?: network
        // Read before the network is cleared, so onLost gets the network that was lost.
        val active = connectivity.activeNetwork
        shadowOf(connectivity).setActiveNetworkInfo(if (on) network else null)
        shadowOf(connectivity).networkCallbacks.forEach { if (on) it.onAvailable(connectivity.activeNetwork!!) else it.onLost(active!!) }
        settle()
    }

    private fun broadcast(rest: String) {
        val parts = rest.split(Regex("\\s+"), limit = 2)
        // Limited to the app's package, so only the app's receivers get it.
        val intent = Intent(parts[0]).setPackage(activity.packageName)
        parts.getOrNull(1)?.let { extras(intent, it) }
        activity.sendBroadcast(intent)
        settle()
        showStarted()
    }

    private fun extras(intent: Intent, json: String) = JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) ->
        val primitive = value.asJsonPrimitive
        when {
            primitive.isBoolean -> intent.putExtra(key, primitive.asBoolean)
            // Numbers are put as Int extras, so 1.5 arrives as 1.
            primitive.isNumber -> intent.putExtra(key, primitive.asInt)
            else -> intent.putExtra(key, primitive.asString)
        }
    }

    /**
     * Each answer is printed and marks the call answered, which ends the wait in call().
     */
    private class PrintingPromise(private val answered: () -> Unit) : Promise {
        override fun resolve(value: Any?) = answer("resolve ${show(value)}")
        override fun reject(code: String?, message: String?) = answer("reject $code: $message")
        override fun reject(code: String?, throwable: Throwable?) = answer("reject $code: ${throwable?.let { describe(it) }}")
        override fun reject(code: String?, message: String?, throwable: Throwable?) =
            answer("reject $code: $message${throwable?.let { " (${describe(it)})" } ?: ""}")
        override fun reject(throwable: Throwable?) = answer("reject ${throwable?.let { describe(it) }}")

        private fun answer(text: String) {
            println("< $text")
            answered()
        }
    }

    companion object {
        private const val ANSWER_TIMEOUT_MS = 10_000L
        private const val TAP_TIMEOUT_MS = 5_000L

        /** As the Cast framework does: the options provider that the manifest names gives the options. */
        fun castOptions(context: Context): CastOptions {
            val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // The manifest meta-data names the provider, which is built with its no-argument
            // constructor; without the entry this throws.
            val provider = Class.forName(metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
                .getDeclaredConstructor().newInstance() as OptionsProvider
            return provider.getCastOptions(context)
        }

        /**
         * Applies the `flag` lines of the calls file, before the app starts.
         */
        fun presets(file: File) = file.readLines().map { it.trim().split(Regex("\\s+")) }.filter { it[0] == "flag" }.forEach {
            // Each flag is stored as "true" in the debug tools namespace; this has to run before
            // the app starts, since "flag" lines do nothing while playing.
            SharedPreferencesRepository(RuntimeEnvironment.getApplication()).set(mapOf(it[1] to "true"), DebugFeatures.DebugToolsNamespace)
        }

        // Robolectric's record of an Activity's picture-in-picture mode.
        private val pictureInPicture = ShadowActivity::class.java.getDeclaredField("isInPictureInPictureMode").apply { isAccessible = true }

        fun describe(e: Throwable) = "${e.javaClass.simpleName}: ${e.message}"

        fun show(value: Any?): String = when (value) {
            is ReadableMap, is ReadableArray -> value.toString()
            else -> SerializationUtils.toJson(value)
        }

        /**
         * Depth-first, so the first ReactRootView found in child order is the one returned.
         */
        fun findRoot(view: View): ReactRootView? = when (view) {
            is ReactRootView -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRoot(view.getChildAt(it)) }
            else -> null
        }
    }
}
