package billing.bridge

import com.calletro.iap.uni.api.IAPListener
import com.calletro.iap.uni.api.IBillingAPI
import com.facebook.react.bridge.Promise

/**
 * Answers one JavaScript call of CalletroIAPBridge: each subclass resolves the promise with the
 * answer of its kind; a billing error rejects it with the store's response code.
 */
open class PromiseBridgeCallback(protected val promise: Promise) : IAPListener {
  /**
   * Promise rejection codes are strings, so response code 7 rejects with "7".
   */
  override fun onBillingClientError(result: IBillingAPI.IAPResult, message: String) {
    promise.reject(result.code.toString(), message)
  }
}
