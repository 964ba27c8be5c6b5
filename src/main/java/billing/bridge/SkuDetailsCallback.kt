/*
 * Turns loaded product details into a payload whose products key holds one map per item. Before
 * resolving the promise, it records each item in the caller's skuDetailsMap under its product id.
 */
package billing.bridge

import billing.model.ProductDetails
import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

class SkuDetailsCallback(
  promise: Promise,
  private val skuDetailsMap: MutableMap<String, ProductDetails>
) : PromiseBridgeCallback(promise) {
  override fun onSkuDetailsLoaded(skuDetails: List<ProductDetails>) {
    APLogger.getLogger().debug("CalletroIAPBridge", "${skuDetails.size} SKU details were loaded.", mapOf("SKUs" to skuDetails.map { it.productId }))
    val products = WritableNativeArray()
    skuDetails.forEach {
      products.pushMap(PurchaseMapper.wrap(it))
      // A repeated product id replaces the earlier map entry, though both still appear in the
      // array.
      skuDetailsMap[it.productId] = it
    }

    // The promise receives an object wrapping the array, not the bare array.
    val payload = WritableNativeMap().apply {
      putArray("products", products)
    }
    promise.resolve(payload)
  }
}
