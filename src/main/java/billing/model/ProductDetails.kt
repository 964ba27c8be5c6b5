package billing.model

/**
 * A product of the store as the store-independent billing API hands it on, priced in the
 * currency of the user's store.
 */
data class ProductDetails(
    val productId: String,
    val formattedPrice: String,
    val title: String,
    val description: String,
    val priceAmount: Double,
    val priceCurrencyCode: String,
    val introductoryPriceIncluded: Boolean = false
)
