/*
 * Receives the outcomes of billing operations: each operation has a success callback and, except
 * restoring purchases, a failure callback with a code and message.
 */
package com.calletro.iap.uni.play.impl

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails

internal interface BillingListener {

    fun onBillingClientError(code: Int, message: String)

    fun onPurchaseAcknowledged()

    fun onPurchaseAcknowledgeFailed(code: Int, message: String)

    /**
     * Success reports the token of the consumed purchase, unlike acknowledgement, which carries no
     * data.
     */
    fun onPurchaseConsumed(token:String)

    fun onPurchaseConsumptionFailed(code: Int, message: String)

    /**
     * Delivers loaded details as a list of ProductDetails.
     */
    fun onSkuDetailsLoaded(skuDetails: List<ProductDetails>)

    fun onSkuDetailsLoadingFailed(code: Int, message: String)

    fun onPurchaseLoaded(purchases: List<Purchase>)

    fun onPurchaseLoadingFailed(code: Int, message: String)

    fun onPurchasesRestored(purchases: List<Purchase>)
}
