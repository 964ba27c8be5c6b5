package billing.bridge

import billing.model.ProductDetails
import billing.model.Purchase
import com.calletro.reactnative.utils.obj2rn.ReactNativeSerializer
import com.facebook.react.bridge.WritableMap

/**
 * The billing models as JavaScript receives them: a map of their fields.
 */
object PurchaseMapper {
  /**
   * The cast assumes the serializer turns these data classes into a map. Any other result throws
   * ClassCastException.
   */
  fun wrap(purchase: Purchase) = ReactNativeSerializer.toRN(purchase) as WritableMap

  fun wrap(product: ProductDetails) = ReactNativeSerializer.toRN(product) as WritableMap
}
