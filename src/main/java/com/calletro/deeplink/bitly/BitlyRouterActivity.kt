/*
 * Routes an incoming link through the Bitly client. On creation it reads the app id and a
 * comma-separated domain list from the plugin configuration, initializes the client with them and
 * the app's URL scheme prefix, then hands it the launch intent. The client's callback opens the
 * resolved app link, if there is one, and finishes the activity; an error also finishes it.
 * Intents delivered later to the running activity go straight to the client.
 */
package com.calletro.deeplink.bitly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import bitly.BitlyClient
import bitly.BitlyError
import bitly.BitlyResponse
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.AppData

class BitlyRouterActivity : AppCompatActivity() {

    /**
     * The link is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * required; any failure to resolve or start it is logged, not thrown.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.get().startActivity(intent)
        } catch (e: Exception) {
            APLogger.error(TAG, "Failed to open url $url", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        APLogger.info(TAG, "Starting with url ${intent.data}")
        // If the plugin or its configuration is absent, the whole block is skipped and finish is
        // not called here.
        BitlyHandler.getPlugin()?.plugin?.configuration?.let {
            val appId = it["app_id"]
            // A missing or empty app id stops here, before the Bitly client is initialized, and
            // the activity finishes with no link handled.
            if (appId.isNullOrEmpty()) {
                APLogger.error(TAG, "Failed to get app id from configuration")
                finish()
                return@onCreate
            }
            // For example, "a.com, b.com" becomes [a.com, b.com]. A missing key gives an empty
            // list, but an empty string splits into one empty entry and passes the check below.
            val supportedDomains = it["supported_domains"]?.split(",")?.map { domain ->
                domain.trim()
            }.orEmpty()
            if (supportedDomains.isEmpty()) {
                APLogger.error(TAG, "Failed to get domains from configuration")
                finish()
                return@onCreate
            }
            BitlyClient.initialize(applicationContext, appId, supportedDomains,
                listOf(AppData.getProperty("url_scheme_prefix")), object : BitlyClient.Callback {
                    override fun onResponse(res: BitlyResponse) {
                        APLogger.info(
                            TAG,
                            "Bitly response: bitlink: ${res.getBitlink()}, url: ${res.getUrl()}, " +
                                    "applink: ${res.getApplink()}, status: ${res.getStatus()}, status code: ${res.getStatusCode()}"
                        )
                        // A response without an app link is only logged; in both branches the
                        // activity finishes afterwards.
                        if (res.getApplink() == null) {
                            APLogger.error(TAG, "No applink in Bitly response")
                        }
                        else {
                            openUrl(res.getApplink()!!)
                        }
                        finish()
                    }

                    override fun onError(error: BitlyError) {
                        APLogger.error(TAG, "Failed to initialize Bitly $error")
                        finish()
                    }
                })
            // This is called after initialize, so the callback registered there is in place for
            // the launch intent.
            BitlyClient.handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        BitlyClient.handleIntent(intent)
        APLogger.info(TAG,"New intent ${intent.data}")
    }

    companion object {
        private const val TAG = "BitlyUrlHandler"
    }
}
