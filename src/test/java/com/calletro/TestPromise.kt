package com.calletro

import com.facebook.react.bridge.Promise

/**
 * The JavaScript side of a promise in tests: keeps what the module settled it with.
 */
class TestPromise : Promise {
    var value: Any? = null
    var code: String? = null
    var settled = false

    override fun resolve(value: Any?) { this.value = value; settled = true }
    override fun reject(code: String?, message: String?) { this.code = code; value = message; settled = true }
    override fun reject(code: String?, throwable: Throwable?) { this.code = code; value = throwable; settled = true }
    override fun reject(code: String?, message: String?, throwable: Throwable?) { this.code = code; value = message; settled = true }
    override fun reject(throwable: Throwable?) { value = throwable; settled = true }
}
