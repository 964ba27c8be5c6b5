package billing

import com.calletro.iap.uni.api.IAPListener
import com.calletro.util.APLogger
import billing.model.ProductDetails
import com.android.billingclient.api.ProductDetails as PlayProductDetails

class SkuDetailsListener(listener: IAPListener) : BaseListener(listener) {

    /**
     * Only the first element of subscriptionOfferDetails is used; it must be non-null.
     */
    fun PlayProductDetails.toSubscriptionProduct(): ProductDetails {
        val subscriptionOffers = subscriptionOfferDetails!!
        if (subscriptionOffers.size > 1) {
            APLogger.warn("PlayBilling", "More than one subscription offer available for $productId, first one will be used")
        }
        val offer = subscriptionOffers.first()
        if (offer.pricingPhases.pricingPhaseList.size > 1) {
            APLogger.warn("PlayBilling", "More than one subscription phase available for ${offer.basePlanId}, pricing of the first one non free will be used, if exist")
        }
        val pricingPhases = offer.pricingPhases.pricingPhaseList!!
        // The first phase with a nonzero price wins, else the first phase. With prices 0 and
        // 4_990_000, the second is used.
        val nonIntroductoryPrice = pricingPhases.firstOrNull { it.priceAmountMicros != 0L } ?: pricingPhases.first()
        val introductoryPriceIncluded = offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
        return ProductDetails(
            productId = productId,
            formattedPrice = nonIntroductoryPrice.formattedPrice,
            title = name,
            description = description,
            priceAmount = nonIntroductoryPrice.priceAmountMicros.div(1_000_000.0),
            priceCurrencyCode = nonIntroductoryPrice.priceCurrencyCode,
            introductoryPriceIncluded = introductoryPriceIncluded
        )
    }

    fun PlayProductDetails.toOneTimeProduct(): ProductDetails {
        return ProductDetails(
            productId = productId,
            formattedPrice = oneTimePurchaseOfferDetails!!.formattedPrice,
            title = name,
            description = description,
            priceAmount = oneTimePurchaseOfferDetails!!.priceAmountMicros.div(1_000_000.0),
            priceCurrencyCode = oneTimePurchaseOfferDetails!!.priceCurrencyCode
        )
    }

    override fun onSkuDetailsLoaded(skuDetails: List<PlayProductDetails>) {
        super.onSkuDetailsLoaded(skuDetails)

        // Keys come from productId; a duplicate key keeps the last entry.
        APLogger.getLogger().debug("PlayBilling", "onSkuDetailsLoaded", skuDetails.associate { it.productId to it.toString() })

        val data = skuDetails.map { skuDetail ->
            when {
                // A non-null one-time offer takes precedence over subscription offers. An item
                // without either aborts the whole list, and the listener is not called.
                skuDetail.oneTimePurchaseOfferDetails != null -> skuDetail.toOneTimeProduct()
                skuDetail.subscriptionOfferDetails.isNullOrEmpty() -> throw IllegalArgumentException("Product is missing pricing data")
                else -> skuDetail.toSubscriptionProduct()
            }
        }

        listener.onSkuDetailsLoaded(data)
    }
}
