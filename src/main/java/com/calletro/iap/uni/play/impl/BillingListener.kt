package com.calletro.iap.uni.play.impl

import com.android.billingclient.api.Purchase
import k1.k_2

internal interface BillingListener {

    /**
     * Failure callbacks pass a numeric code with a message, while successes carry their payload.
     */
    fun onBillingClientError(code: Int, message: String)

    fun onPurchaseAcknowledged()

    fun onPurchaseAcknowledgeFailed(code: Int, message: String)

    /**
     * Receives the token of the consumed purchase.
     */
    fun onPurchaseConsumed(token:String)

    fun onPurchaseConsumptionFailed(code: Int, message: String)

    /**
     * Delivers loaded details as a list of k_2.
     */
    fun onSkuDetailsLoaded(skuDetails: List<k_2>)

    fun onSkuDetailsLoadingFailed(code: Int, message: String)

    fun onPurchaseLoaded(purchases: List<Purchase>)

    fun onPurchaseLoadingFailed(code: Int, message: String)

    fun onPurchasesRestored(purchases: List<Purchase>)
}
