package billing.bridge

import billing.model.ProductDetails
import com.calletro.iap.uni.api.IBillingAPI
import com.calletro.iap.uni.api.InitializationListener
import com.calletro.iap.uni.play.impl.PlayBillingAPI
import com.calletro.reactnative.utils.toList
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

/**
 * In-app purchases for JavaScript: each call is answered through its promise by the bridge
 * callback of its kind, once the store's billing client is ready.
 */
class CalletroIAPBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  private val billing: IBillingAPI = PlayBillingAPI(reactContext.applicationContext)
  /**
   * One map for the module's lifetime, handed to every SkuDetailsCallback of every products call.
   */
  private val skuDetailsMap = mutableMapOf<String, ProductDetails>()

  /**
   * JavaScript finds the module under this name, so renaming it breaks the JavaScript side.
   */
  override fun getName() = "CalletroIAPBridge"

  /**
   * The details of the products with these ids, of one product type ("inapp" or "subs").
   */
  @ReactMethod
  fun products(productIds: ReadableArray, productType: String, promise: Promise) =
    whenReady(SkuDetailsCallback(promise, skuDetailsMap)) { billing.loadSkuDetails(productType, productIds.toList(), it) }

  @ReactMethod
  fun restore(promise: Promise) = whenReady(PurchasesRestoredCallback(promise)) { billing.restorePurchases(it) }

  @ReactMethod
  fun acknowledge(purchaseToken: String, promise: Promise) = whenReady(PurchaseAcknowledgedCallback(promise)) { billing.acknowledge(purchaseToken, it) }

  @ReactMethod
  fun consume(purchaseToken: String, promise: Promise) = whenReady(PurchaseConsumedCallback(promise)) { billing.consume(purchaseToken, it) }

  /**
   * Every call starts with billing.init. The request runs only after init succeeds, and an init
   * failure goes to the request's own callback, so the promise is rejected rather than left
   * unanswered.
   */
  private fun whenReady(callback: PromiseBridgeCallback, request: (PromiseBridgeCallback) -> Unit) =
    billing.init(object : InitializationListener {
      override fun onSuccess() = request(callback)

      override fun onBillingClientError(result: IBillingAPI.IAPResult, message: String) = callback.onBillingClientError(result, message)
    })
}
