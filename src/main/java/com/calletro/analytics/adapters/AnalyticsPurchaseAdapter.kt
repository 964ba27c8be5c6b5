package com.calletro.analytics.adapters

import com.calletro.util.APLogger
import java.util.TreeMap

/**
 * Implementation of AnalyticsAdapter which generate purchase events.
 */
open class AnalyticsPurchaseAdapter : IAnalyticsAdapter {
    /**
     * Key-Value pairs configured in base layer that we want to keep internal.
     * Json array used in @params base layer context field
     * Example:
     * "[ {\"currency_code\":\"USD\"} ]"
     */
    enum class AnalyticsParamsKeys(val value: String) {
        /**
         * Name of the product: Full app
         */
        PurchaseName("purchase_name"),

        /**
         * id of the product: 35654225
         */
        PurchaseId("purchase_id"),

        /**
         * price of the product: 21.00
         */
        PurchasePrice("purchase_price"),

        /**
         * Subscription/ Consumable / Non-consumable
         */
        PurchaseType("purchase_type"),

        /**
         * layout_id
         */
        RiversConfigurationId("rivers_configuration_id"),

        /**
         * build #:
         */
        BuildVersion("build_version"),

        /**
         * Name of the screen (if available)
         */
        ScreenName("screen_name"),

        /**
         * Error received if purchase failed
         */
        FailureError("failure_error"),

        /**
         * iso 4217:
         */
        CurrencyCode("currency_code"),

        /**
         * Price number without currency symbol
         */
        PriceNumeric("price_numeric"),

        /**
         * is_trial will be “False” by default or “True” for a product in trial.
         */
        IsTrial("is_trial"),
    }

    /**
     * List of Analytics events.
     */
    enum class AnalyticsEvents(val value: String) {
        /**
         * This event tracks when a user tried to purchase an entitlement
         */
        PurchaseTriggered("purchase_triggered"),

        /**
         * This event tracks an entitlement was purchased successfully.
         */
        PurchaseSuccess("purchase_success"),

        /**
         * This event tracks when a user canceled the puschase of an entitlement
         */
        PurchaseCanceled("purchase_canceled"),

        /**
         * This event tracks when a user tried to purchase an entitlement and failed
         */
        PurchaseFailed("purchase_failed"),
    }

    /**
     * List of purchase_type values
     */
    enum class PurchaseTypeKeys(val value: String) {
        /**
         * These strings are the values sent as purchase_type, so renaming them changes reported
         * data.
         */
        Subscription("Subscription"),

        NonConsumable("Non-consumable"),

        Consumable("Consumable"),
    }

    companion object {
        private const val TAG = "AnalyticsPurchaseAdapter"
    }

    /**
     * Timed events are never handled here; returning false leaves them to other adapters.
     */
    override fun routeTimedEventStart(event: String?, params: TreeMap<String, String>?): Boolean {
        // NoOp
        return false
    }

    override fun routeTimedEventEnd(event: String?, params: TreeMap<String, String>?): Boolean {
        // NoOp
        return false
    }

    /**
     * Returns true when the event is one of this adapter's purchase events, false for null or
     * unrelated events. A recognised purchase event with null params throws rather than being
     * skipped.
     */
    override fun routeEvent(event: String?, params: TreeMap<String, String>?): Boolean {
        var handled = false
        if (event == null) {
            return handled
        }
        // Matching is on the exact string value, so event names are case sensitive.
        if (event == AnalyticsEvents.PurchaseTriggered.value) {
            onPurchaseTriggered(params!!)
            handled = true
        } else if (event == AnalyticsEvents.PurchaseSuccess.value) {
            onPurchaseSuccess(params!!)
            handled = true
        } else if (event == AnalyticsEvents.PurchaseCanceled.value){
            onPurchaseCanceled(params!!)
            handled = true
        } else if (event == AnalyticsEvents.PurchaseFailed.value){
            onPurchaseFailed(params!!)
            handled = true
        } else {
            // Only reached when a new AnalyticsEvents entry has no branch above; it is logged and
            // still reported as handled.
            for (runner in AnalyticsEvents.values()) {
                if (runner.value == event) {
                    APLogger.error(TAG, "Missing handler for event $event")
                    return true
                }
            }
            // Unknown events are left for other adapters.
            return false
        }
        return handled
    }

    /**
     * This event tracks when a user tried to purchase an entitlement.
     * Triggered by [AnalyticsEvents.PurchaseTriggered] event
     * @param params possible fields:
     * [AnalyticsParamsKeys.PurchaseName] Name of the product.
     * [AnalyticsParamsKeys.PurchaseId] id of the product.
     * [AnalyticsParamsKeys.PurchasePrice] price of the product.
     * [AnalyticsParamsKeys.PurchaseType] Subscription/Consumable/Non-consumable.
     * [AnalyticsParamsKeys.RiversConfigurationId] rivers_configuration_id.
     * [AnalyticsParamsKeys.BuildVersion] App version, example @"1.0.0".
     */
    open fun onPurchaseTriggered(params: Map<String, String>) {}

    /**
     * This event tracks an entitlement was purchased successfully.
     * Triggered by [AnalyticsEvents.PurchaseSuccess] event
     * @param params possible fields:
     * [AnalyticsParamsKeys.PurchaseName] Name of the product.
     * [AnalyticsParamsKeys.PurchaseId].
     * [AnalyticsParamsKeys.PurchasePrice].
     * [AnalyticsParamsKeys.PurchaseType] Subscription/Consumable/Non-consumable.
     * [AnalyticsParamsKeys.RiversConfigurationId] rivers_configuration_id.
     * [AnalyticsParamsKeys.BuildVersion] App version, example @"1.0.0".
     */
    open fun onPurchaseSuccess(params: Map<String, String>) {}

    /**
     * This event tracks when a user canceled the puschase of an entitlement
     * Triggered by [AnalyticsEvents.PurchaseCanceled] event
     * @param params possible fields:
     * [AnalyticsParamsKeys.PurchaseName] Name of the product.
     * [AnalyticsParamsKeys.PurchaseId].
     * [AnalyticsParamsKeys.PurchasePrice].
     * [AnalyticsParamsKeys.PurchaseType] Subscription/Consumable/Non-consumable.
     * [AnalyticsParamsKeys.RiversConfigurationId] rivers_configuration_id.
     * [AnalyticsParamsKeys.BuildVersion] App version, example @"1.0.0".
     */
    open fun onPurchaseCanceled(params: Map<String, String>) {}

    /**
     * This event tracks when a user tried to purchase an entitlement and failed.
     * Triggered by [AnalyticsEvents.PurchaseFailed] event
     * @param params possible fields:
     * [AnalyticsParamsKeys.PurchaseName] Name of the product.
     * [AnalyticsParamsKeys.PurchaseId].
     * [AnalyticsParamsKeys.PurchasePrice].
     * [AnalyticsParamsKeys.PurchaseType] Subscription/Consumable/Non-consumable.
     * [AnalyticsParamsKeys.RiversConfigurationId] rivers_configuration_id.
     * [AnalyticsParamsKeys.BuildVersion] App version, example @"1.0.0".
     * [AnalyticsParamsKeys.ScreenName] Name of the screen.
     * [AnalyticsParamsKeys.FailureError] Error received if purchase failed.
     */
    open fun onPurchaseFailed(params: Map<String, String>) {}
}
