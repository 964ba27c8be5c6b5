package eventbus

import com.calletro.eventbus.Event

/**
 * Handles event subsription. RxEventBus calls it's methods to deliver events
 */
abstract class EventReceiver(val type: String, val source: String) {
    /**
     * Called by RxEventBus when a new matching event is posted
     */
    abstract fun onEvent(event: ConvertibleEvent<*>)

    /**
     * Classes event type and source must match by this method to be delivered to the receiver
     */
    fun matches(event: Event<*>) =
            (this.type ==  event.name) && ((this.source.isEmpty() || this.source == event.source))
}
