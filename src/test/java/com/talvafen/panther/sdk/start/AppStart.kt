/*
 * Runs the player activity three times under Robolectric against a local BackendServer holding one
 * timeline with two ad sections, two playlists and one article, plus a news item, a voucher and a
 * share-URL mapping. Each run drives the main looper for a while, then prints the destination, the
 * tabs, what each home section renders, dialogs and sheets, and the bus events seen, and tries to
 * save a PNG of the window. The runs differ only in sign-in state and launching intent, and the
 * server stops at the end.
 */
package com.talvafen.panther.sdk.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import backend.BackendServer
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.db.Article
import com.talvafen.commons.db.Playlist
import com.talvafen.commons.db.TimeLine
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.commons.ui.widget.BALTabBarView
import com.talvafen.panther.sdk.feature.deeplink.DeeplinkData
import com.talvafen.panther.sdk.feature.news.entities.NewsDetailResponseModel
import com.talvafen.panther.sdk.feature.sections.ui.UnifiedAdSectionView
import com.talvafen.panther.sdk.feature.voucher.entities.Voucher
import com.talvafen.panther.sdk.feature.voucher.entities.VoucherResponse
import com.talvafen.panther.sdk.ui.activity.BALPlayerActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Starts the app as an app that embeds the SDK does, against the backend stand-in with a small
 * sample, and prints what the player screen shows. A start, not a test: it asserts nothing.
 * Run it with `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Every event the bus delivers to this object, as text; cleared at the start of each run.
     */
    private val events = mutableListOf<String>()

    /**
     * Subscribing to Any receives every posted type, because the bus also matches events by
     * superclass.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events += event.toString()
    }

    @Test
    fun start() {
        val server = BackendServer("sample-key")
        // Sections of types native-ad and revive-ad, playlists 10 and 11 with the second marked
        // premium, and article 20.
        server.put("screens", listOf(TimeLine(
            1, listOf(Section("native-ad", "1234567890"), Section("revive-ad", "7")),
            listOf(Playlist(10, "Morning hits", "playlist"), Playlist(11, "Gold", "album", "premium")), listOf(Article(20, "Concert tonight"))
        )))
        server.put("news/20", NewsDetailResponseModel(20, null, "Concert tonight"))
        server.put("vouchers", VoucherResponse(listOf(Voucher("v1", "10% off your first month"))))
        val shareUrl = "https://share.example/playlist/10"
        // The deeplink key holds the URL-encoded share URL, so opening that URL resolves to
        // playlist 10.
        server.put("deeplink?url=" + URLEncoder.encode(shareUrl, "UTF-8"), DeeplinkData(playlistId = 10))
        BALPlayer.apiUrl = server.url
        BALPlayer.apiKey = "sample-key"
        // The key matches the one the server was built with, since the server refuses other keys.
        BALPlayer.applicationTabs = listOf(TabBarOptions.HOME, TabBarOptions.NEWS, TabBarOptions.SEARCH)
        EventBus.getDefault().register(this)

        // The first run has no sign-in flags; the second marks all login data registered with an
        // empty user type, which ranks as free.
        show("signed-out user", null)
        BALSharedPreferencesManager.instance.edit().putBoolean("login_all_data_registered", true).putString("user_type", "").apply()
        show("signed-in user", null)
        // A VIEW intent's URL is taken as the share URL by BALPlayerManager.
        show("signed-in user opening a share URL", Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)))
        server.stop()
    }

    private fun show(title: String, intent: Intent?) {
        events.clear()
        val controller = Robolectric.buildActivity(BALPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        // Twenty rounds of 100 ms looper time plus a 50 ms real sleep give 2 s of virtual time and
        // about 1 s of real time for background calls to post back.
        repeat(20) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        val destination = Navigation.findNavController(activity, R.id.balMainContainer).currentDestination!!
        val tabBar = activity.findViewById<BALTabBarView>(R.id.tabBarView)!!
        println("== $title")
        println("destination: ${activity.resources.getResourceEntryName(destination.id)} (${destination.label ?: "no label"})")
        println("tabs: ${tabBar.applicationTabs}, selected: ${tabBar.currentSelectedTab}, tab bar shown: ${tabBar.isShown}")
        val sections = activity.window.decorView.sectionViews()
        // Each section view's first child is a container whose first child, if any, is the
        // renderer; its class name is printed, or none.
        sections.forEach { view ->
            val renderer = (view.getChildAt(0) as ViewGroup).let { if (it.childCount > 0) it.getChildAt(0).javaClass.simpleName else "none" }
            println("home section: $renderer, shown: ${view.isShown}")
        }
        val sheets = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().map { it.javaClass.simpleName }
        // Only the latest dialog counts, and only while it is still showing; sheets are the dialog
        // fragments still attached.
        println("dialog: ${ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.javaClass?.simpleName ?: "none"}, sheets: $sheets")
        println("events: $events")
        // Drawing needs native graphics and a laid-out window; a zero-size window makes
        // createBitmap throw, and the run carries on and says so.
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Spaces become dashes, so the second run writes target/start-signed-in-user.png.
            val file = File("target/start-${title.replace(' ', '-')}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: $file")
        } catch (e: Throwable) {
            println("screen: no PNG here (${e.message})")
        }
        // Stopped, not destroyed: the player screen ends the process when it is destroyed.
        controller.pause().stop()
        // Unregistering keeps the stopped but living screen from handling the next run's events.
        EventBus.getDefault().unregister(activity)
    }

    /**
     * Depth-first search of the view tree for section views, in layout order.
     */
    private fun View.sectionViews(): List<UnifiedAdSectionView> = when (this) {
        is UnifiedAdSectionView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).sectionViews() }
        else -> emptyList()
    }
}
