package eventbus

import com.calletro.eventbus.Event
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

/**
 * RxEventBus is a central events distribution hub connecting emitters with listeners.
 */
class RxEventBus {
    /**
     * Set only while at least one subscriber exists, because refCount connects the source on the
     * first subscription.
     */
    private var emitter: ObservableEmitter<ConvertibleEvent<Any?>>? = null
    private val receivers = HashMap<EventReceiver, Disposable>()
    /**
     * publish().refCount() shares one upstream between all receivers. When the last receiver
     * leaves, the source is disposed; a new subscription sets a new emitter.
     */
    private val observable : Observable<ConvertibleEvent<Any?>> =
        Observable.create<ConvertibleEvent<Any?>> { e: ObservableEmitter<ConvertibleEvent<Any?>> ->
            emitter = e.serialize()
        }.publish().refCount()

    /**
     * Delivers the specified event to all matching receivers
     */
    @Suppress("ObjectLiteralToLambda")
    fun post(event: Event<Any?>) {
        try {
            // With no receivers the emitter is null and the event is silently dropped.
            emitter?.onNext(ConvertibleEvent(event))
        } catch (e: Throwable) {
            // onError ends the shared stream, and every current subscription stops receiving
            // events.
            emitter?.onError(e)
        }
    }

    /**
     * Adds new subscription for the specified EventReceiver.
     * Convertible event is passed to the receiver using the scheduler provided. Sending and receiving
     * threads may be different.
     */
    fun register(receiver: EventReceiver, updateScheduler: Scheduler): Disposable {
        synchronized(this) {
            // Registering the same receiver twice is an error, so a receiver never gets duplicate
            // deliveries.
            if (receivers.containsKey(receiver)) {
                throw IllegalStateException("IEventReceiver is already registered")
            }
            // Events are filtered after observeOn, so matches() runs on the receiver's scheduler.
            val subscription = observable
                    .observeOn(updateScheduler)
                    .filter { event : ConvertibleEvent<Any?> -> receiver.matches(event.event) }
                    .subscribe { event: ConvertibleEvent<Any?> -> receiver.onEvent(event) }
            receivers[receiver] = subscription
            return subscription
        }
    }

    /**
     * Cancels subscription for the specified EventReceiver.
     */
    fun unregister(receiver: EventReceiver) {
        synchronized(this) {
            val subscription = receivers.remove(receiver)
            if (subscription == null) {
                // Unregistering an unknown receiver is an error as well, so calls must be paired
                // with register.
                throw IllegalStateException("IEventReceiver is not registered")
            }
            subscription.dispose()
        }
    }
}
