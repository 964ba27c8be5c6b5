/*
 * Implements Promise by recording the arguments of whichever resolve or reject is called first.
 * Each override passes through settle, which throws IllegalStateException on a second call, so a
 * bridge that settles twice fails the test. settled is volatile, so a test thread polling it sees
 * a write made on another thread.
 */
package com.calletro.reactnative

import com.facebook.react.bridge.Promise

/**
 * The promise a test hands to a @ReactMethod: keeps how it was settled.
 */
class RecordingPromise : Promise {
    /**
     * The resolved value, or null when the promise was rejected or resolved with null.
     */
    var resolved: Any? = null
    /**
     * Set only by the reject overloads that take a Throwable.
     */
    var rejection: Throwable? = null
    var rejectionMessage: String? = null
    /**
     * Stays null for resolve and for reject(throwable), which have no code.
     */
    var code: String? = null
    /**
     * Set before the record runs, so a second call fails even when the first record throws.
     */
    @Volatile var settled = false

    override fun resolve(value: Any?) = settle { resolved = value }

    override fun reject(code: String?, message: String?) = settle { this.code = code; rejectionMessage = message }

    override fun reject(code: String?, throwable: Throwable?) = settle { this.code = code; rejection = throwable }

    override fun reject(code: String?, message: String?, throwable: Throwable?) =
        settle { this.code = code; rejectionMessage = message; rejection = throwable }

    override fun reject(throwable: Throwable?) = settle { rejection = throwable }

    private fun settle(record: () -> Unit) {
        // check throws IllegalStateException with this message.
        check(!settled) { "Promise settled twice" }
        settled = true
        record()
    }
}
