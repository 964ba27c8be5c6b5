package coroutines.debug

import kotlin.coroutines.Continuation

// No-op hooks for coroutine creation, suspension and resumption.

fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

/**
 * These hooks have empty bodies, so calling them has no effect.
 */
fun probeCoroutineSuspended(frame: Continuation<*>) {
}

fun probeCoroutineResumed(frame: Continuation<*>) {
}
