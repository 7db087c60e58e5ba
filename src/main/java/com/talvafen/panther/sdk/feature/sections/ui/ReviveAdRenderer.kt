/*
 * A web view that loads a section's Revive zone page and reports through onResult: false on the
 * first page error, and true when the page finishes with no error. cleanup destroys the web view.
 */
package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.feature.ads.legacy.OwnAdsManager

/** Shows the section's Revive zone; reports whether its page loaded. */
class ReviveAdRenderer(context: Context, private val onResult: (Boolean) -> Unit) : WebView(context), AdRenderer {
    fun render(section: Section) {
        webViewClient = object : WebViewClient() {
            // Set on any error, so a later onPageFinished does not also report true.
            private var failed = false

            // The older callback, which reports only the page's own failures, not its resources'.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                failed = true
                onResult(false)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!failed) onResult(true)
            }
        }
        loadUrl(OwnAdsManager.reviveZoneUrl(section.adsPlacementId))
    }

    override fun cleanup() = destroy()
}
