package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.widget.FrameLayout

import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.extensions.gone

import timber.log.Timber

/**
 * Unified ad section view that handles both native-ad and revive-ad:
 *
 * - `native-ad` → always InMobi
 * - `revive-ad` → try Revive first; if it reports failure, fall back to InMobi
 */
class UnifiedAdSectionView(context: Context) : BALSectionsView(context) {

    private val container = FrameLayout(context)

    private var renderer: AdRenderer? = null

    init {
        // Renderers are swapped inside this container.
        addView(container)
    }

    override fun setup(section: Section) {
        super.setup(section)
        // A recycled view releases the renderer of the section it showed before.
        renderer?.cleanup()
        renderer = null

        Timber.d("[UNIFIED_AD] Setting up ad section: type=${section.type}, placementId=${section.adsPlacementId}")

        when (section.type) {
            "native-ad" -> {
                // native-ad → always InMobi
                Timber.d("[UNIFIED_AD] Section type: native_ad → rendering InMobi directly")
                renderInMobiAd(section)
            }
            "revive-ad" -> {
                // revive-ad → try Revive first; on failure fall back to InMobi
                Timber.d("[UNIFIED_AD] Section type: revive_ad → trying Revive first (with InMobi fallback)")
                renderReviveAd(section)
            }
            else -> {
                // Unknown types — hide the view
                Timber.w("[UNIFIED_AD] Unknown section type: ${section.type}, hiding view")
                this.gone()
            }
        }
    }

    private fun renderInMobiAd(section: Section) {
        val inMobiRenderer = InMobiAdRenderer(context)
        renderer = inMobiRenderer
        container.removeAllViews()
        container.addView(inMobiRenderer)
        inMobiRenderer.render(section)
    }

    private fun renderReviveAd(section: Section) {
        val revRenderer = ReviveAdRenderer(
            context,
            { success: Boolean ->
                if (!success) {
                    // Revive failed — fall back to InMobi
                    Timber.d("[UNIFIED_AD] Revive failed for ${section.adsPlacementId}, falling back to InMobi")
                    container.removeAllViews()
                    // This runs before renderInMobiAd reassigns `renderer`, so it cleans up the
                    // renderer current at failure time rather than the new InMobi one.
                    renderer?.cleanup()
                    renderInMobiAd(section)
                } else {
                    Timber.d("[UNIFIED_AD] Revive succeeded for ${section.adsPlacementId}")
                }
            }
        )
        // Assigned before render() so that a failure callback fired during render() finds the
        // Revive renderer in `renderer` and cleans it up.
        renderer = revRenderer
        // Keeps at most one renderer inside the container when setup runs again.
        container.removeAllViews()
        container.addView(revRenderer)
        revRenderer.render(section)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("[UNIFIED_AD] Detached from window, cleaning up renderer")
        renderer?.cleanup()
        // Clearing the reference makes a repeated detach skip cleanup instead of running it twice
        // on the same renderer.
        renderer = null
    }
}
