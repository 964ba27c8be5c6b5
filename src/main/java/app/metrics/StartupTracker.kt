/*
 * Records startup milestones in order for the current session, logging each one and publishing it
 * on the event bus. startSession stores a fresh random id under "session_id" in session storage.
 * restartSession clears the list, issues a new id and records the app-launched milestone, all
 * under the list's lock. The first milestone in the list supplies the session start time.
 */
package app.metrics

import com.calletro.eventbus.Event
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.EventBusType
import com.calletro.session.SessionStorage
import com.calletro.util.APLogger
import com.google.gson.annotations.SerializedName
import java.util.UUID

object StartupTracker {
    /**
     * Each access shown here synchronizes on this list.
     */
    private val milestones = mutableListOf<Milestone>()

    /**
     * Published on the event bus under an explicit type name; SerializedName fixes the JSON field
     * names.
     */
    @EventBusType(name = "StartupTracker.Milestone")
    data class Milestone(
        @SerializedName("id") val id: String,
        @SerializedName("data") val data: Map<String, String>?,
        @SerializedName("timestamp") val timestamp: Long
    )

    fun startSession() {
        SessionStorage.set("session_id", UUID.randomUUID().toString())
    }

    fun restartSession() {
        synchronized(milestones) {
            milestones.clear()
            startSession()
            // onMilestone takes the same lock again, which JVM monitors allow, so this milestone
            // becomes index 0.
            onMilestone(MILESTONE_APP_LAUNCHED)
        }
    }

    fun onMilestone(id: String, data: Map<String, String>? = null, timestamp: Long = System.currentTimeMillis()) {
        val milestone = Milestone(id, data, timestamp)
        // Only the add is locked; logging and publishing run outside it.
        synchronized(milestones) { milestones.add(milestone) }
        APLogger.getLogger().debug(TAG, "onMilestone: $id", data)
        EventBus.instance.publish(Event(milestone, TAG))
    }

    fun getStartTime(): Long {
        synchronized(milestones) {
            if (milestones.isEmpty()) {
                APLogger.error(TAG, "getStartTime called without active session")
                // With no milestones the current time is returned, so an elapsed time computed
                // from it comes out near zero.
                return System.currentTimeMillis()
            }
            return milestones[0].timestamp
        }
    }

    /**
     * Milestone ids passed to onMilestone.
     */
    const val MILESTONE_APP_LAUNCHED = "app_launched"
    const val MILESTONE_APP_PRESENTED = "app_presented"
    const val MILESTONE_HOME_LOADED = "app_home_loaded"
    const val MILESTONE_HOOK_STARTED = "hook_started"
    const val MILESTONE_HOOK_ENDED = "hook_ended"

    const val HOOK_TYPE_PRE = "pre"
    const val HOOK_TYPE_POST = "post"

    /**
     * Keys for entries in a milestone's data map.
     */
    const val KEY_HOOK_TYPE = "hook_type"
    const val KEY_PLUGIN_ID = "plugin_id"
    const val KEY_HOOK_DURATION = "hook_duration"
    const val KEY_APP_LOADING_DURATION = "loading_duration"

    const val TAG = "StartupTracker"
}
