/*
 * Holds the texts, colours and flags a banner is built from, and derives from two flags whether
 * the cookie setting button appears for a banner type.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.u_2
import com.lansano.otpublishers.headless.UI.UIProperty.v_2

data class BannerData(
        val alertMoreInfoText: String,
        val alertAllowCookiesText: String?,
        val bannerShowRejectAllButton: Boolean,
        val bannerRejectAllButtonText: String,
        val bannerSettingButtonDisplayLink: Boolean,

        val bannerMPButtonColor: String?,
        val bannerMPButtonTextColor: String?,
        val textColor: String?,
        val buttonColor: String?,
        val buttonTextColor: String?,
        val backgroundColor: String?,
        val bannerLinksTextColor: String?,
        val showBannerAcceptButton: Boolean,
        val showBannerCookieSetting: Boolean,
        val bannerAdditionalDescPlacement: String,
        val isIABEnabled: Boolean,
        val iABType: String?,
        val bannerDPDTitle: String,
        val bannerDPDDescription: String,
        val otBannerUIProperty: u_2,
        val otGlobalUIProperty: v_2?,
) {

    // Whether the cookie setting button is shown for the given banner type (0 or 1).
    fun isCookieSettingVisible(type: Int): Boolean = when (type) {
        // Type 1 needs the setting not shown as a link: showBannerCookieSetting true with
        // bannerSettingButtonDisplayLink false gives true.
        1 -> showBannerCookieSetting && !bannerSettingButtonDisplayLink
        // Type 0 needs the link flag set instead; with showBannerCookieSetting false both types
        // give false, as does any other type.
        0 -> showBannerCookieSetting && bannerSettingButtonDisplayLink

        else -> false
    }
}
