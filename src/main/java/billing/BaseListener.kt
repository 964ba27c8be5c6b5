package billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.calletro.iap.uni.api.IAPListener
import com.calletro.iap.uni.api.IBillingAPI
import com.calletro.iap.uni.play.impl.BillingListener
import com.calletro.util.APLogger

/**
 * Play Billing's answers to one request, handed on to the store-independent listener: successes
 * are logged here (each subclass hands on its own), every failure reaches the listener as a
 * billing client error with Play's response code.
 */
open class BaseListener(protected val listener: IAPListener) : BillingListener {

    /**
     * Every failure callback below ends here, so each failed acknowledge, consume or load is
     * logged once and reaches the listener with Play's response code wrapped in an IAPResult.
     */
    override fun onBillingClientError(code: Int, message: String) {
        APLogger.warn(TAG, "Billing request failed ($code): $message")
        listener.onBillingClientError(IBillingAPI.IAPResult(code), message)
    }

    /**
     * Successes are only logged here, so a subclass must override the ones whose result the
     * listener needs.
     */
    override fun onPurchaseAcknowledged() = APLogger.debug(TAG, "onPurchaseAcknowledged")

    override fun onPurchaseAcknowledgeFailed(code: Int, message: String) = onBillingClientError(code, message)

    override fun onPurchaseConsumed(token: String) = APLogger.debug(TAG, "onPurchaseConsumed")

    override fun onPurchaseConsumptionFailed(code: Int, message: String) = onBillingClientError(code, message)

    override fun onSkuDetailsLoaded(skuDetails: List<ProductDetails>) = APLogger.debug(TAG, "onSkuDetailsLoaded: ${skuDetails.size}")

    override fun onSkuDetailsLoadingFailed(code: Int, message: String) = onBillingClientError(code, message)

    override fun onPurchaseLoaded(purchases: List<Purchase>) = APLogger.debug(TAG, "onPurchaseLoaded: ${purchases.size}")

    override fun onPurchaseLoadingFailed(code: Int, message: String) = onBillingClientError(code, message)

    override fun onPurchasesRestored(purchases: List<Purchase>) = APLogger.debug(TAG, "onPurchasesRestored: ${purchases.size}")

    private companion object {
        const val TAG = "PlayBilling"
    }
}
