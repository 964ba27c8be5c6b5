package schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The scheduler that event callbacks run on unless their subscriber names another: the main
 * thread, as for the other event bus subscribers.
 */
object DefaultScheduler {
    @JvmStatic
    fun get(): Scheduler = AndroidSchedulers.mainThread()
}
