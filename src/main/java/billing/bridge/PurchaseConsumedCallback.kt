/*
 * Once a purchase is consumed, logs at debug level and resolves the promise with the consumed
 * purchase token.
 */
package billing.bridge

import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise

class PurchaseConsumedCallback(promise: Promise) : PromiseBridgeCallback(promise) {
  override fun onPurchaseConsumed(purchaseToken: String) {
    APLogger.debug("CalletroIAPBridge", "Purchase consumed.")
    promise.resolve(purchaseToken)
  }
}
