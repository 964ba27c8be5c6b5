/*
 * Passes each consumed purchase token on to the wrapped IAPListener once BaseListener's handler
 * has run.
 */
package billing

import com.calletro.iap.uni.api.IAPListener

class ConsumePurchaseListener(listener: IAPListener) : BaseListener(listener) {

    override fun onPurchaseConsumed(purchaseToken: String) {
        super.onPurchaseConsumed(purchaseToken)
        listener.onPurchaseConsumed(purchaseToken)
    }
}
