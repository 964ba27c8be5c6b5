/*
 * Collects logged events in one list and exposes it as LiveData. log may be called from any
 * thread, but the add always runs on the main thread through mainHandler.
 */
package app.events

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calletro.xray.core.Event
import com.calletro.xray.core.ISink

class EventSink : ISink {
    private val events = mutableListOf<Event>()
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Seeding value in init lets observers get the list right away, before any event is added.
     */
    private val eventsLiveData = object : MutableLiveData<List<Event>>() {
        init {
            value = events
        }
    }

    fun addEvent(event: Event) {
        events.add(event)
        // Each post publishes the same list object, not a copy, so observers receive the live
        // list.
        eventsLiveData.postValue(events)
    }

    fun getEvents(): LiveData<List<Event>>{
        return eventsLiveData
    }

    override fun log(event: Event) {
        val sink: EventSink = this

        mainHandler.post { sink.addEvent(event) }
    }
}
