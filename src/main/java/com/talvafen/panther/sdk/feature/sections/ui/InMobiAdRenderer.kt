/*
 * A frame that requests one InMobi native ad and puts its view in place once loaded. It hides
 * itself when the placement id isn't numeric or the load fails. render starts the request and
 * keeps the ad, and cleanup destroys it, so call cleanup when the section goes away.
 */
package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.widget.FrameLayout
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.extensions.gone
import timber.log.Timber

/** Loads and shows an InMobi native ad for the section's placement; shows nothing without one. */
class InMobiAdRenderer(context: Context) : FrameLayout(context), AdRenderer {
    private var nativeAd: InMobiNative? = null

    fun render(section: Section) {
        // A placement id such as "abc" gives null, so the view is hidden and no request is made.
        val placementId = section.adsPlacementId.toLongOrNull() ?: return gone()
        nativeAd = InMobiNative(context, placementId, object : NativeAdEventListener() {
            override fun onAdLoadSucceeded(ad: InMobiNative) {
                removeAllViews()
                // The ad view is sized to the frame's current width, and removeAllViews keeps a
                // repeated load from stacking views.
                addView(ad.getPrimaryViewOfWidth(context, null, this@InMobiAdRenderer, width))
            }

            override fun onAdLoadFailed(ad: InMobiNative, status: InMobiAdRequestStatus) {
                Timber.d("[INMOBI] No ad for $placementId: ${status.message}")
                gone()
            }
        }).also { it.load() }
    }

    override fun cleanup() {
        nativeAd?.destroy()
        nativeAd = null
    }
}
