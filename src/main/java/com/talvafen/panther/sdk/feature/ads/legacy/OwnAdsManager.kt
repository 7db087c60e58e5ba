/*
 * Keeps the app-start ad source and the Revive delivery settings, and builds a zone's URL from
 * them.
 */
package com.talvafen.panther.sdk.feature.ads.legacy

/** The app's own (Revive) ads, set up by the app that embeds this SDK. */
object OwnAdsManager {
    enum class AppStartAdsType { ADMOB, REVIVE }

    var appStartAdsType = AppStartAdsType.ADMOB

    /** The Revive server's page that shows one zone's ad. */
    var reviveDeliveryUrl = ""
    var appStartReviveZoneId = ""

    /**
     * For zone "5" this gives the delivery URL followed by "?zoneid=5", with the id added
     * unencoded.
     */
    fun reviveZoneUrl(zoneId: String) = "$reviveDeliveryUrl?zoneid=$zoneId"
}
