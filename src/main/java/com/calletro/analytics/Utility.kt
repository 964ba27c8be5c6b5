/*
 * Builds the shared parameter map for analytics events: version and bundle facts computed once and
 * cached, merged with the UUID, layout id and platform read anew on each call.
 */
package com.calletro.analytics

import com.calletro.identityservice.UUIDUtil
import com.calletro.session.SessionStorage
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil

object Utility {

    const val UUID_KEY = "uuid"
    const val ZAPP_PLATFORM = "zapp_platform"
    const val LAYOUT_ID_KEY = "layout_id"
    const val VERSION_KEY = "version"
    const val QUICKBRICK_VERSION_KEY = "quickbrick_version"
    const val SDK_VERSION_KEY = "sdk_version"
    const val BUILD_NUMBER_KEY = "build_number"
    const val BUNDLE_ID_KEY = "bundle_id"

    /**
     * The session value wins; app data is read only when session storage has no
     * rivers_configuration_id.
     */
    private val layoutId: String
        get() {
            return SessionStorage.get("rivers_configuration_id")
                ?: AppData.getProperty("riversConfigurationId")
        }

    /**
     * Lazy, so it is filled on first use and never refreshed afterwards.
     */
    private val constantKeys: Map<String, String> by lazy {
        mapOf(
            VERSION_KEY to OSUtil.getZappAppVersion(),
            BUILD_NUMBER_KEY to OSUtil.getAppVersionCode(AppContext.get()).toString(),
            BUNDLE_ID_KEY to OSUtil.getBundleId(),
            SDK_VERSION_KEY to AppData.getProperty("ZappSdkVersion"),
            QUICKBRICK_VERSION_KEY to AppData.getProperty("quick_brick_version")
        )
    }

    @JvmStatic
    fun getGeneralParameters(): Map<String, String> {
        // The platform must already be in session storage, or the non-null assertion throws.
        return constantKeys + mapOf(
            UUID_KEY to UUIDUtil.getUUID(),
            LAYOUT_ID_KEY to layoutId,
            ZAPP_PLATFORM to SessionStorage.get("platform")!!
        )
    }
}
