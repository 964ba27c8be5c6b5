package billing

import com.android.billingclient.api.Purchase
import com.calletro.iap.uni.api.IAPListener
import billing.model.Purchase2

class RestorePurchasesListener(listener: IAPListener) : BaseListener(listener) {

    override fun onPurchasesRestored(purchases: List<Purchase>) {
        super.onPurchasesRestored(purchases)

        // Each sku yields its own entry, so two skus give two entries sharing one token. A null
        // sku throws.
        val mappedPurchases = purchases.flatMap { purchase ->
            purchase.skus.map { sku ->
                Purchase2(
                    productId = sku!!,
                    purchaseToken = purchase.purchaseToken,
                    originalJson = purchase.originalJson,
                    orderId = purchase.orderId,
                    acknowledged = purchase.isAcknowledged
                )
            }
        }

        // Called even when the list is empty.
        listener.onPurchasesRestored(mappedPurchases)
    }
}
