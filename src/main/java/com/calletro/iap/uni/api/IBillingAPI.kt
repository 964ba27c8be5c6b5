package com.calletro.iap.uni.api

/**
 * The store-independent billing API: each request is answered through its listener once the
 * store's billing client is ready (init).
 */
interface IBillingAPI {

    /**
     * The store's response code of a request that failed.
     */
    data class IAPResult(val code: Int)

    /**
     * Wait for this to answer before the other requests, which need a ready billing client.
     */
    fun init(listener: InitializationListener)

    /**
     * productType is applied to every sku of the call.
     */
    fun loadSkuDetails(productType: String, skus: List<String>, listener: IAPListener)

    fun restorePurchases(listener: IAPListener)

    fun acknowledge(purchaseToken: String, listener: IAPListener)

    fun consume(purchaseToken: String, listener: IAPListener)
}
