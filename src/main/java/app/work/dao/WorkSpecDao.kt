/*
 * Declares the data-access contract for stored WorkSpec records: single and bulk reads by id,
 * limit or schedule time, state, period, stop-reason and output writes, counts and deletion. One
 * tag query returns LiveData, so callers can observe it; every other member returns its result
 * directly.
 */
package app.work.dao

import androidx.lifecycle.LiveData
import androidx.work.Data
import androidx.work.WorkInfo

interface WorkSpecDao {

    val runnableWorkSpecs: List<WorkSpec>

    val allPendingWorkSpecs: List<WorkSpec>


    val allWorkSpecs: List<WorkSpec>

    fun hasUnfinishedWork(): Boolean

    fun insertWorkSpec(workSpec: WorkSpec)

    fun getWorkState(id: String): WorkInfo.State?

    fun getWorkStatePairs(id: String): List<WorkSpec.IdAndState>

    fun getWorkSpec(id: String): WorkSpec?

    fun getRunAttemptCount(id: String): Int


    /**
     * The only member here whose result is wrapped in LiveData; it takes a list of tags, not a
     * WorkSpec id.
     */
    fun getWorkInfoLiveData(tags: List<String>): LiveData<MutableList<WorkSpec.WorkInfoPojo>>

    fun updateWorkState(state: WorkInfo.State, id: String): Int

    fun getScheduledCount(id: String): Int


    /**
     * Returns nothing, while updatePeriodStart below takes the same arguments and returns an Int.
     */
    fun setPeriodStart(id: String, periodStart: Long)

    fun updatePeriodStart(id: String, periodStart: Long): Int

    fun countWorkSpecsById(id: String): Int

    fun setStopReason(id: String, reason: Int)

    fun setPeriodCount(id: String, periodCount: Int)

    fun resetScheduledState(id: String)

    fun getInputsForWorkSpec(id: String): MutableList<Data>

    /**
     * Elements of this list are nullable, unlike the non-null lists from getWorkSpecsByLimit and
     * getWorkSpecsScheduledBefore.
     */
    fun getScheduledWorkSpecs(limit: Int): MutableList<WorkSpec?>

    fun deleteWorkSpec(id: String)

    fun getWorkSpecsByLimit(limit: Int): List<WorkSpec>


    fun setOutput(id: String, output: Data)

    fun getTagsForWorkSpec(id: String): MutableList<String>

    fun getWorkSpecsScheduledBefore(time: Long): List<WorkSpec>

    fun countWorkSpecs(): Int

    val countAllUnfinished: Int
}
