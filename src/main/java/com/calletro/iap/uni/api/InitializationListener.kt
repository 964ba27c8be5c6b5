/*
 * Receives the initialization outcome: success, or a billing client error with its result and
 * message.
 */
package com.calletro.iap.uni.api

interface InitializationListener {
    fun onSuccess()
    fun onBillingClientError(result: IBillingAPI.IAPResult, message: String)
}
