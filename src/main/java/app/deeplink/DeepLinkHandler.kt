/*
 * Subscribes to AppsFlyer deep-link callbacks and only logs the outcome, with no other handling. A
 * found link logs its value and its full data, while not-found and error results each log one
 * debug line.
 */
package app.deeplink

import com.calletro.util.APLogger
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult

object DeepLinkHandler {
    fun register(af: AppsFlyerLib) {
        af.subscribeForDeepLink { deepLinkResult ->
            when (deepLinkResult.status) {
                DeepLinkResult.Status.FOUND -> {
                    APLogger.debug("AppsFlyerAnalyticsAgent", "Deep link found")

                    // A FOUND status can still carry no deep link object; the labelled return ends
                    // only this callback invocation.
                    val deepLinkObj = deepLinkResult.deepLink ?: run {
                        APLogger.debug("AppsFlyerAnalyticsAgent", "DeepLink data is null, skipping")
                        return@subscribeForDeepLink
                    }
                    APLogger.info("AppsFlyerAnalyticsAgent", "Deep link value ${deepLinkObj.deepLinkValue}")

                    try {
                        APLogger.debug("AppsFlyerAnalyticsAgent", "The DeepLink data is: $deepLinkObj")
                    } catch (e: Exception) {
                        APLogger.debug("AppsFlyerAnalyticsAgent", "DeepLink data came back null")
                    }
                }

                DeepLinkResult.Status.NOT_FOUND -> APLogger.debug("AppsFlyerAnalyticsAgent", "Deep link not found")

                // The error held by the result is interpolated into the message text.
                DeepLinkResult.Status.ERROR -> APLogger.debug("AppsFlyerAnalyticsAgent", "There was an error getting Deep Link data: ${deepLinkResult.error}")
            }
        }
    }
}
