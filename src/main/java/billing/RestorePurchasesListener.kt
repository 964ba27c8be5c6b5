/*
 * Converts restored Play Billing purchases into this module's Purchase model and hands the whole
 * list to the wrapped IAPListener after the base handler runs.
 */
package billing

import com.android.billingclient.api.Purchase as PlayPurchase
import com.calletro.iap.uni.api.IAPListener
import billing.model.Purchase

class RestorePurchasesListener(listener: IAPListener) : BaseListener(listener) {

    override fun onPurchasesRestored(purchases: List<PlayPurchase>) {
        super.onPurchasesRestored(purchases)

        // Produces one entry per SKU, each sharing the purchase's token, JSON, order id and
        // acknowledged flag, so a purchase with two SKUs gives two entries.
        val mappedPurchases = purchases.flatMap { purchase ->
            purchase.skus.map { sku ->
                Purchase(
                    productId = sku!!,
                    purchaseToken = purchase.purchaseToken,
                    originalJson = purchase.originalJson,
                    orderId = purchase.orderId,
                    acknowledged = purchase.isAcknowledged
                )
            }
        }

        listener.onPurchasesRestored(mappedPurchases)
    }
}
