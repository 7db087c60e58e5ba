/*
 * Fills the screen with a WebView that loads the Revive zone URL built from OwnAdsManager's
 * app-start zone id.
 */
package com.talvafen.panther.sdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.talvafen.panther.sdk.commons.ui.activity.BALBaseActivity
import com.talvafen.panther.sdk.feature.ads.legacy.OwnAdsManager

/** Shows the Revive app-start zone full screen, as a pre-roll; back closes it. */
class BALHTMLPreRollActivity : BALBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The URL is read at creation, so reviveDeliveryUrl and appStartReviveZoneId must be set
        // before this activity starts.
        setContentView(WebView(this).apply { loadUrl(OwnAdsManager.reviveZoneUrl(OwnAdsManager.appStartReviveZoneId)) })
    }

    companion object {
        fun startPreRollReviveActivity(context: Context) =
            context.startActivity(Intent(context, BALHTMLPreRollActivity::class.java))
    }
}
