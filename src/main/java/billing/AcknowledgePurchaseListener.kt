/*
 * Forwards a purchase acknowledgement to the wrapped IAPListener after BaseListener's own handler
 * runs.
 */
package billing

import com.calletro.iap.uni.api.IAPListener

class AcknowledgePurchaseListener(listener: IAPListener) : BaseListener(listener) {

    override fun onPurchaseAcknowledged() {
        super.onPurchaseAcknowledged()
        listener.onPurchaseAcknowledged()
    }
}
