/*
 * Resolves the bridged promise with true once a purchase is acknowledged, after a debug log line.
 */
package billing.bridge

import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise

class PurchaseAcknowledgedCallback(promise: Promise) : PromiseBridgeCallback(promise) {
  override fun onPurchaseAcknowledged() {
    APLogger.debug("CalletroIAPBridge", "Purchases was acknowledged.")

    promise.resolve(true)
  }
}
