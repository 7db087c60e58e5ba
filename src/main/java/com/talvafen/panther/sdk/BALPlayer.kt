/*
 * Holds the embedding app's player settings and the deeplink targets still waiting to open, all as
 * process-wide mutable state. Each assignment to apiUrl or apiKey is also written to preferences,
 * so BALSharedPreferencesManager.init must have run first. prepareDeeplinkProperties sets the
 * pending targets in one call, and each reset method clears one of them after it has been handled.
 */
package com.talvafen.panther.sdk

import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.commons.entities.TabBarOptions

/**
 * The player's setup, set by the app that embeds this SDK, and the deeplink values waiting to be
 * opened. The API url and key are saved, so that the player screen can restore them.
 */
object BALPlayer {
    var languageCode: String? = null
    var applicationTabs: List<TabBarOptions> = emptyList()
    var apiUrl = ""
        set(value) {
            field = value
            BALSharedPreferencesManager.instance.edit().putString("api_url", value).apply()
        }
    var apiKey = ""
        set(value) {
            field = value
            BALSharedPreferencesManager.instance.edit().putString("api_key", value).apply()
        }
    var paymentAllowed: PaymentAllowed? = null
    var enablePremiumSubscription = false
    var autoGuestLoginEnabled = false
    var onboardingItems: List<String> = emptyList()
    var customTabOneOptions: CustomTabOptions? = null
    var customTabTwoOptions: CustomTabOptions? = null
    var customTabThreeOptions: CustomTabOptions? = null

    /**
     * Zero for ids and an empty string for the rest mean nothing is pending; the reset methods
     * restore exactly those values.
     */
    var albumId = 0
    var trackId = 0
    var articleId = 0
    var pdfId = 0
    var voucherId = ""
    var linkToOpen = ""
    var deeplinkAction = ""
    var accessLevel = ""
    var screenId = ""
    var shareUrl = ""

    fun prepareDeeplinkProperties(
        playlistId: Int, trackId: Int, articleId: Int, pdfId: Int, action: String, accessLevel: String, screenId: String
    ) {
        // The deeplink's playlist id is stored as albumId.
        albumId = playlistId
        this.trackId = trackId
        this.articleId = articleId
        this.pdfId = pdfId
        deeplinkAction = action
        this.accessLevel = accessLevel
        this.screenId = screenId
    }

    /**
     * trackId is cleared together with albumId, as both are set from the same deeplink.
     */
    fun resetAlbum() {
        albumId = 0
        trackId = 0
    }

    fun resetArticle() { articleId = 0 }
    fun resetPDF() { pdfId = 0 }
    fun resetVoucher() { voucherId = "" }
    fun resetShareUrl() { shareUrl = "" }
    fun resetDeeplinkAction() { deeplinkAction = "" }
    fun resetAccessLevel() { accessLevel = "" }
    fun resetOpenLink() { linkToOpen = "" }
    fun resetScreenId() { screenId = "" }

    data class PaymentAllowed(val isPaymentAllowed: Boolean)

    /** A custom tab shows the timeline screen [screenId]. */
    data class CustomTabOptions(val screenId: Int?)
}
