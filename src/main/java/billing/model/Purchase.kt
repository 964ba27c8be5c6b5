package billing.model

/**
 * A purchase as the store-independent billing API hands it on: one product of a store purchase.
 */
data class Purchase(
    val productId: String,
    val purchaseToken: String,
    val originalJson: String,
    val orderId: String?,
    val acknowledged: Boolean
)
