/*
 * Logs the restored count with their product ids, then resolves the promise with an array holding
 * one map per purchase.
 */
package billing.bridge

import billing.model.Purchase
import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeArray

class PurchasesRestoredCallback(promise: Promise) : PromiseBridgeCallback(promise) {
  override fun onPurchasesRestored(purchases: List<Purchase>) {
    APLogger.getLogger().debug("CalletroIAPBridge", "${purchases.size} purchases were restored.", mapOf("purchases" to purchases.map { it.productId }))
    val purchaseArray = WritableNativeArray()
    // The array keeps list order, and an empty list resolves with an empty array.
    purchases.forEach { purchaseArray.pushMap(PurchaseMapper.wrap(it)) }

    promise.resolve(purchaseArray)
  }
}
