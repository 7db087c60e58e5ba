/*
 * Checks how the home screen turns each section of TIMELINE into a UnifiedAdSectionView with the
 * right renderer. The base class launches the player against the backend server, and the helpers
 * walk down from the main container to the home list and into each view's renderer container. The
 * tests check which renderers appear, the URL a Revive renderer loads, the fallback after a load
 * error, and what repeated setup does to a single view.
 */
package com.talvafen.panther.sdk.ui.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.ads.legacy.OwnAdsManager
import com.talvafen.panther.sdk.feature.sections.ui.InMobiAdRenderer
import com.talvafen.panther.sdk.feature.sections.ui.ReviveAdRenderer
import com.talvafen.panther.sdk.feature.sections.ui.UnifiedAdSectionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeAdSectionsTest : PlayerScreenTest() {
    private fun sectionViews(): List<UnifiedAdSectionView> {
        // The home fragment is the primary navigation fragment of the NavHost in balMainContainer,
        // and the first child of its root view is the list.
        val home = activity.supportFragmentManager.findFragmentById(R.id.balMainContainer)!!.childFragmentManager.primaryNavigationFragment!!
        val list = (home.view as ViewGroup).getChildAt(0) as ViewGroup
        // Every child is cast, so one child that is not a UnifiedAdSectionView throws
        // ClassCastException.
        return (0 until list.childCount).map { list.getChildAt(it) as UnifiedAdSectionView }
    }

    private fun UnifiedAdSectionView.renderers() = (getChildAt(0) as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    @Test
    fun homeShowsEachAdSectionWithItsRenderer() {
        launch()
        // The timeline arrives from the server asynchronously, so the test waits for one view per
        // TIMELINE section (native-ad, revive-ad, playlist).
        waitFor { sectionViews().size == 3 }
        val (native, revive, other) = sectionViews()
        assertTrue(native.renderers().single() is InMobiAdRenderer)
        val reviveRenderer = revive.renderers().single() as ReviveAdRenderer
        // The zone "7" comes from TIMELINE's Section("revive-ad", "7").
        assertEquals(OwnAdsManager.reviveZoneUrl("7"), shadowOf(reviveRenderer).lastLoadedUrl)
        // The playlist section is not an ad, so its view is set to GONE.
        assertEquals(View.GONE, other.visibility)
    }

    @Test
    fun aFailingReviveFallsBackToInMobi() {
        launch()
        waitFor { sectionViews().size == 3 }
        val view = sectionViews()[1]
        val revive = view.renderers().single() as ReviveAdRenderer
        @Suppress("DEPRECATION")
        shadowOf(revive).webViewClient.onReceivedError(revive, WebViewClient.ERROR_HOST_LOOKUP, "no host", "")
        assertTrue(view.renderers().single() is InMobiAdRenderer)
        assertTrue(shadowOf(revive).wasDestroyCalled())
    }

    @Test
    fun aSecondSetupKeepsOneRendererAndShowsTheViewAgain() {
        launch()
        val view = UnifiedAdSectionView(activity)
        view.setup(Section("video"))
        assertEquals(View.GONE, view.visibility)
        // A single() after each setup shows that the earlier renderer was removed, not stacked.
        view.setup(Section("revive-ad", "7"))
        val revive = view.renderers().single() as ReviveAdRenderer
        view.setup(Section("native-ad", "1234"))
        assertTrue(view.renderers().single() is InMobiAdRenderer)
        assertTrue(shadowOf(revive).wasDestroyCalled())
        // The ad setup makes the view visible again after the "video" section hid it.
        assertEquals(View.VISIBLE, view.visibility)
    }
}
