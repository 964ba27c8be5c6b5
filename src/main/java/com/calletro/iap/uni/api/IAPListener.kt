package com.calletro.iap.uni.api

import billing.model.ProductDetails
import billing.model.Purchase

/**
 * Answers of the store-independent billing API to one request; each request is answered by the
 * callback of its kind, or by onBillingClientError.
 */
interface IAPListener {
    fun onSkuDetailsLoaded(skuDetails: List<ProductDetails>) {}

    fun onPurchasesRestored(purchases: List<Purchase>) {}

    fun onPurchaseAcknowledged() {}

    fun onPurchaseConsumed(purchaseToken: String) {}

    /**
     * The only method without a default, so every listener must handle errors. The others do
     * nothing unless overridden.
     */
    fun onBillingClientError(result: IBillingAPI.IAPResult, message: String)
}
