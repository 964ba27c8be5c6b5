package billing

import com.calletro.iap.uni.api.IAPListener
import com.calletro.util.APLogger
import k1.k_2
import model.ProductDetails

class SkuDetailsListener(listener: IAPListener) : BaseListener(listener) {

    /**
     * Only the first element of f() is used; f() must be non-null.
     */
    fun k_2.toSubscriptionProduct(): ProductDetails {
        val subscriptionOffers = f()!!
        if (subscriptionOffers.size > 1) {
            APLogger.warn("PlayBilling", "More than one subscription offer available for ${d()}, first one will be used")
        }
        val offer = subscriptionOffers.first()
        if (offer.b().a().size > 1) {
            APLogger.warn("PlayBilling", "More than one subscription phase available for ${offer.a()}, pricing of the first one non free will be used, if exist")
        }
        val pricingPhases = offer.b().a()!!
        // The first phase with a nonzero b() wins, else the first phase. With b() values 0 and
        // 4_990_000, the second is used.
        val nonIntroductoryPrice = pricingPhases.firstOrNull { it.b() != 0L } ?: pricingPhases.first()
        val introductoryPriceIncluded = offer.b().a().any { it.b() == 0L }
        return ProductDetails(
            productId = d(),
            formattedPrice = nonIntroductoryPrice.a(),
            title = b(),
            description = a(),
            priceAmount = nonIntroductoryPrice.b().div(1_000_000.0),
            priceCurrencyCode = nonIntroductoryPrice.c(),
            introductoryPriceIncluded = introductoryPriceIncluded
        )
    }

    fun k_2.toOneTimeProduct(): ProductDetails {
        return ProductDetails(
            productId = d(),
            formattedPrice = c()!!.a(),
            title = b(),
            description = a(),
            priceAmount = c()!!.b().div(1_000_000.0),
            priceCurrencyCode = c()!!.c()
        )
    }

    override fun onSkuDetailsLoaded(skuDetails: List<k_2>) {
        super.onSkuDetailsLoaded(skuDetails)

        // Keys come from d(); a duplicate key keeps the last entry.
        APLogger.getLogger().debug("PlayBilling", "onSkuDetailsLoaded", skuDetails.associate { it.d() to it.toString() })

        val data = skuDetails.map { skuDetail ->
            when {
                // A non-null c() takes precedence over f(). An item without either aborts the
                // whole list, and the listener is not called.
                skuDetail.c() != null -> skuDetail.toOneTimeProduct()
                skuDetail.f().isNullOrEmpty() -> throw IllegalArgumentException("Product is missing pricing data")
                else -> skuDetail.toSubscriptionProduct()
            }
        }

        listener.onSkuDetailsLoaded(data)
    }
}
