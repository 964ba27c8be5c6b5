/*
 * Wraps one BillingClient per instance. init connects it, or answers at once when it is already
 * ready. Each request then wraps the caller's IAPListener in a listener of its own kind. An OK
 * response code becomes that listener's success call; any other code becomes its failure call,
 * with the code and debug message. Requests expect init to have succeeded first, which
 * CalletroIAPBridge arranges by calling init before each one.
 */
package com.calletro.iap.uni.play.impl

import android.content.Context
import billing.AcknowledgePurchaseListener
import billing.ConsumePurchaseListener
import billing.RestorePurchasesListener
import billing.SkuDetailsListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.calletro.iap.uni.api.IAPListener
import com.calletro.iap.uni.api.IBillingAPI
import com.calletro.iap.uni.api.InitializationListener

/**
 * The billing API on Google Play Billing: each answer of the billing client goes to the
 * BillingListener of its request, which hands it on to the request's IAPListener.
 */
class PlayBillingAPI(context: Context) : IBillingAPI {

    /**
     * The no-op listener drops purchase updates, leaving restorePurchases as this class's way to
     * read purchases; the billing library requires pending purchases to be enabled before build.
     */
    private val client = BillingClient.newBuilder(context)
        .setListener { _, _ -> }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun init(listener: InitializationListener) {
        // A ready client answers synchronously, with no new connection.
        if (client.isReady) return listener.onSuccess()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Any other setup code reaches the listener as an IAPResult, with the client's
                // debug message.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) listener.onSuccess()
                else listener.onBillingClientError(IBillingAPI.IAPResult(result.responseCode), result.debugMessage)
            }

            // After a disconnect isReady turns false, so the next init starts the connection
            // again.
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun loadSkuDetails(productType: String, skus: List<String>, listener: IAPListener) {
        val billingListener = SkuDetailsListener(listener)
        // One product entry per id, all of the single type given.
        val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build() }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) billingListener.onSkuDetailsLoaded(details)
            else billingListener.onSkuDetailsLoadingFailed(result.responseCode, result.debugMessage)
        }
    }

    /**
     * The purchases of one-time products, then those of subscriptions, as one list.
     */
    override fun restorePurchases(listener: IAPListener) {
        val billingListener = RestorePurchasesListener(listener)
        // The subscription query runs only after the one-time query succeeded; a failure of either
        // reports its own code and no partial list. Example: 2 one-time purchases and 1
        // subscription give a list of 3.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { result, inApp ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync billingListener.onPurchaseLoadingFailed(result.responseCode, result.debugMessage)
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { subsResult, subs ->
                if (subsResult.responseCode == BillingClient.BillingResponseCode.OK) billingListener.onPurchasesRestored(inApp + subs)
                else billingListener.onPurchaseLoadingFailed(subsResult.responseCode, subsResult.debugMessage)
            }
        }
    }

    override fun acknowledge(purchaseToken: String, listener: IAPListener) {
        val billingListener = AcknowledgePurchaseListener(listener)
        // Any code other than OK goes to onPurchaseAcknowledgeFailed with its debug message.
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) billingListener.onPurchaseAcknowledged()
            else billingListener.onPurchaseAcknowledgeFailed(result.responseCode, result.debugMessage)
        }
    }

    override fun consume(purchaseToken: String, listener: IAPListener) {
        val billingListener = ConsumePurchaseListener(listener)
        // onPurchaseConsumed gets the token that the client reports back with the result.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { result, token ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) billingListener.onPurchaseConsumed(token)
            else billingListener.onPurchaseConsumptionFailed(result.responseCode, result.debugMessage)
        }
    }
}
