/*
 * Robolectric tests of the player activity, built on PlayerScreenTest's server, launch, waitFor,
 * idle and tap helpers, the captured bus events and shortcuts to the destination, tab bar and nav
 * controller. They cover start-up setup and the choice of the first screen, tab navigation,
 * pending values and payloads that open screens, session expiry, InAppReview timing, forced
 * updates, app-start ads, car connections, vouchers, back handling and stop. Many tests change
 * BALPlayer fields or other static state that lives for the whole process, and several put it back
 * at the end.
 */
package com.talvafen.panther.sdk.ui.activity

import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import androidx.car.app.connection.CarConnection
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.api.pojo.response.timeline.AndroidConfig
import com.talvafen.commons.db.TimeLine
import com.talvafen.commons.managers.BALPayloadManager
import com.talvafen.panther.sdk.BALHTMLPreRollActivity
import com.talvafen.panther.sdk.commons.utils.AppState
import com.talvafen.panther.sdk.commons.utils.AppStateEvent
import com.talvafen.panther.sdk.feature.ads.legacy.OwnAdsManager
import com.talvafen.panther.sdk.feature.auto.AutoConnectionDetector
import com.talvafen.panther.sdk.feature.login.entities.LoginRedirectType
import com.talvafen.panther.sdk.feature.login.entities.Navigate2LoginEvent
import com.talvafen.panther.sdk.feature.news.entities.NewsDetailResponseModel
import com.talvafen.panther.sdk.feature.player.events.TriggerInAppReviewEvent
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.feature.voucher.entities.Voucher
import com.talvafen.panther.sdk.feature.voucher.entities.VoucherResponse
import com.talvafen.panther.sdk.feature.voucher.ui.VoucherSheetDialogFragment
import com.talvafen.panther.sdk.payment.ui.PaymentSheetDialogFragment
import com.talvafen.panther.sdk.ui.fragment.homefragment.Navigate2HomeEvent
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.events.LockElementEvent
import com.talvafen.commons.utils.Payload
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.extensions.safeNavigate
import com.talvafen.panther.sdk.feature.deeplink.DeeplinkData
import com.talvafen.panther.sdk.feature.home.model.RefreshEvent
import com.talvafen.panther.sdk.feature.home.model.SelectScreenEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.Locale

class BALPlayerActivityTest : PlayerScreenTest() {
    @Test
    fun startRestoresTheSetupOfASignedInUser() {
        BALPlayer.languageCode = "de"
        // Blanking the endpoint first proves that the URL and key checked below come from the
        // stored preferences.
        BALEndPoints.setupEndpoint("", "")
        prefs.edit().putString("api_url", server.url).putString("api_key", KEY).putInt("theme_mode", AppCompatDelegate.MODE_NIGHT_NO)
            .putString("user_token", "t1").apply()
        // The user endpoint answers premium, and the wait covers the asynchronous fetch that
        // stores it.
        server.put("user", mapOf("user_type" to "premium"))
        launch()
        assertEquals("t1", BALEndPoints.userToken)
        waitFor { prefs.getString("user_type", null) == "premium" }
        assertEquals("de", activity.resources.configuration.locales[0].language)
        // The tab list is saved as a JSON array of names.
        assertEquals("[\"HOME\",\"SEARCH\",\"MIXER\"]", prefs.getString("application_tabs", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(server.url, BALEndPoints.baseUrl)
        assertTrue(prefs.getBoolean("firstAppSession", false))
        assertEquals(R.id.homeFragment, destination)
        assertEquals(TabBarOptions.HOME, tabBar.currentSelectedTab)
        // Waits for both timeline screens to arrive.
        waitFor { activity.playListViewModel.timeLine.size == 2 }
        // Puts the default locale back to English for the tests that follow.
        Locale.setDefault(Locale.ENGLISH)
    }

    @Test
    fun startChoosesTheLoginGraphsStart() {
        // Three launches with no user type: a plain one gives login with tabs hidden, onboarding
        // items give onboarding with tabs shown, and seen onboarding plus auto guest login goes
        // straight to home.
        launch(userType = null)
        assertEquals(R.id.loginFragment, destination)
        assertFalse(tabBar.isShown)
        BALPlayer.onboardingItems = listOf("welcome")
        launch(userType = null)
        assertEquals(R.id.onboardingFragment, destination)
        assertTrue(tabBar.isShown)
        prefs.edit().putBoolean("ONBOARDING_SHOWED", true).apply()
        BALPlayer.autoGuestLoginEnabled = true
        launch(userType = null)
        assertEquals(R.id.homeFragment, destination)
    }

    @Test
    fun aSignedInUserOfAKnownTypeGetsTheFirstTabOnline() {
        // A known user type on a connected device opens the first configured tab, even when home
        // comes later in the list.
        BALPlayer.applicationTabs = listOf(TabBarOptions.SEARCH, TabBarOptions.HOME)
        launch(userType = "registered")
        assertEquals(R.id.searchFragment, destination)
        assertEquals(TabBarOptions.SEARCH, tabBar.currentSelectedTab)
    }

    @Test
    fun eachTabHasItsGraphAndARetapPopsToItsRoot() {
        launch()
        // Moves off the home root first, so the first home tap is a switch back rather than a
        // retap.
        navController.safeNavigate(R.id.action_to_newsDetailFragment, null)
        idle()
        // Tapping home from a detail pops to its root without refreshing; only a second tap on the
        // selected tab posts a RefreshEvent.
        tap(TabBarOptions.HOME)
        assertEquals(R.id.homeFragment, destination)
        assertFalse(events.any { it is RefreshEvent })
        tap(TabBarOptions.HOME)
        assertTrue(events.any { it is RefreshEvent })
        tap(TabBarOptions.SEARCH)
        assertEquals(R.id.searchFragment, destination)
        assertEquals(TabBarOptions.SEARCH, tabBar.currentSelectedTab)
    }

    @Test
    fun aPendingArticleOpensOnceTheTimelineIsLoaded() {
        // The pending article opens after the screens load and is reset to 0, so it opens only
        // once.
        BALPlayer.articleId = 20
        launch()
        waitFor { destination == R.id.newsDetailFragment }
        assertEquals(0, BALPlayer.articleId)
    }

    @Test
    fun withNoScreensAPendingArticleWaitsForTheNextTimeline() {
        // Collects uncaught exceptions on this thread, so any crash while handling an empty
        // timeline shows up in the assertion.
        val crashes = ArrayList<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        server.put("screens", emptyList<TimeLine>())
        BALPlayer.articleId = 20
        launch()
        waitFor { activity.playListViewModel.timeLineLiveData.value != null }
        // Gives the activity 700 ms of looper time to react to the empty list.
        idle(700)
        // Removes the handler before asserting so later tests get the default.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
        // The article stays pending until a non-empty timeline loads, and then it opens.
        assertEquals(20, BALPlayer.articleId)
        server.put("screens", listOf(TIMELINE))
        activity.playListViewModel.getAllScreen()
        waitFor { destination == R.id.newsDetailFragment }
    }

    @Test
    fun aShareUrlOpensWhatTheBackendResolvesItTo() {
        val url = "https://share.example/p/10"
        // The server maps the encoded URL to playlist 10; afterwards the album detail shows, the
        // share URL is empty and no album stays pending.
        server.put("deeplink?url=" + URLEncoder.encode(url, "UTF-8"), DeeplinkData(playlistId = 10))
        launch(intent = share(url))
        waitFor { destination == R.id.albumDetailFragment }
        assertEquals("", BALPlayer.shareUrl)
        assertEquals(0, BALPlayer.albumId)
    }

    @Test
    fun pendingValuesOpenByPriorityAndAreCleared() {
        // Custom tab one is bound to screen 5, so selecting screen 5 later switches to that tab.
        BALPlayer.customTabOneOptions = BALPlayer.CustomTabOptions(5)
        BALPlayer.applicationTabs = listOf(TabBarOptions.HOME, TabBarOptions.CUSTOM_ONE)
        launch()
        waitFor { activity.playListViewModel.timeLine.isNotEmpty() }

        // Sets one pending value, delivers an empty new intent so the activity checks pending
        // values again, and idles 700 ms.
        fun open(setPending: () -> Unit) {
            setPending()
            controller.newIntent(Intent())
            idle(700)
        }
        // A non-numeric screen id is dropped and cleared, leaving home showing.
        open { BALPlayer.screenId = "abc" }
        assertEquals(R.id.homeFragment, destination)
        assertEquals("", BALPlayer.screenId)
        // A numeric id not bound to a custom tab is posted as a SelectScreenEvent.
        open { BALPlayer.screenId = "2" }
        assertTrue(events.contains(SelectScreenEvent(2)))
        // Album 11 posts a LockElementEvent carrying its payload instead of opening, so home
        // stays.
        open { BALPlayer.albumId = 11 }
        assertEquals(Payload.MediaContentPayload(11), events.filterIsInstance<LockElementEvent>().single().payload)
        assertEquals(R.id.homeFragment, destination)
        // A link is handed to another activity, while pdf and voucher ids open their own screens.
        open { BALPlayer.linkToOpen = "https://example.org" }
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)
        open { BALPlayer.pdfId = 30 }
        assertEquals(R.id.pdfDetailFragment, destination)
        open { BALPlayer.voucherId = "v1" }
        assertEquals(R.id.walletFragment, destination)
        // Screen 5 matches custom tab one, so its content screen opens and that tab is selected.
        open { BALPlayer.screenId = "5" }
        assertEquals(R.id.customContentFragment, destination)
        assertEquals(TabBarOptions.CUSTOM_ONE, tabBar.currentSelectedTab)
    }

    @Test
    fun offlineAnAlbumOpensOnlyOnceDownloaded() {
        launch()
        waitFor { activity.playListViewModel.timeLine.isNotEmpty() }
        // Clears the active network so the device reads as offline.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        BALPlayer.albumId = 10
        controller.newIntent(Intent())
        // Offline, album 10 has no downloads yet, so home stays.
        idle(700)
        assertEquals(R.id.homeFragment, destination)
        // One completed track whose request data is the album id, the layout BALExoDownloadManager
        // reads; 99 is the track id used as download id.
        val track = DownloadRequest.Builder("99", Uri.EMPTY).setData("10".toByteArray()).build()
        // use closes the database provider right after the write.
        StandaloneDatabaseProvider(activity).use { DefaultDownloadIndex(it).putDownload(Download(track, Download.STATE_COMPLETED, 0, 0, 0, 0, 0)) }
        BALPlayer.albumId = 10
        controller.newIntent(Intent())
        idle(700)
        assertEquals(R.id.albumDetailFragment, destination)
    }

    @Test
    fun aPayloadOpensAfterNavigate2Home() {
        server.put("news/21", NewsDetailResponseModel(21, null, "Story"))
        launch()
        // The payload waits in BALPayloadManager until Navigate2HomeEvent arrives; opening it
        // passes the article id and resets the payload to None.
        BALPayloadManager.payloadData = Payload.ArticleIdPayload(21, Payload.ArticleType.NEWS)
        EventBus.getDefault().post(Navigate2HomeEvent())
        waitFor { destination == R.id.newsDetailFragment }
        assertEquals(21, navController.currentBackStackEntry!!.arguments!!.getInt("id"))
        assertEquals(Payload.None, BALPayloadManager.payloadData)
    }

    @Test
    fun eachPayloadOpensItsScreen() {
        // Serves playlist 10's detail for the media content payload below.
        server.put("playlists/10", DetailResponse(10, "Hits"))
        launch()
        // Sets a payload, releases it with Navigate2HomeEvent and waits for its screen; each one
        // runs from wherever the previous one ended.
        fun open(payload: Payload, opened: () -> Boolean) {
            BALPayloadManager.payloadData = payload
            EventBus.getDefault().post(Navigate2HomeEvent())
            waitFor(opened)
        }
        open(Payload.ArticleIdPayload(30, Payload.ArticleType.PDF)) { destination == R.id.pdfDetailFragment }
        open(Payload.MediaContentPayload(10)) { destination == R.id.albumDetailFragment }
        open(Payload.ArticlePayload(TIMELINE.articles!![0], "article", false)) { destination == R.id.newsDetailFragment }
        // A video payload opens the news detail with isVideoFragment true, which is what is
        // checked.
        open(Payload.VideoPayload(Payload.VideoPayload.News(5, null, null), true, true)) {
            navController.currentBackStackEntry?.arguments?.getBoolean("isVideoFragment") == true
        }
        // An answer-question payload is reposted on the bus instead of navigating.
        open(Payload.AnswerQuestionPayload(3)) { events.contains(Payload.AnswerQuestionPayload(3)) }
        // Creating a mix opens its screen and switches to the mixer tab.
        open(Payload.CreateMixPayload) { destination == R.id.addNewPlaylistToMixFragment }
        assertEquals(TabBarOptions.MIXER, tabBar.currentSelectedTab)
    }

    @Test
    fun premiumPayloadsOpenThePaymentSheetOrSaySubscriptionsAreOff() {
        launch()
        // With subscriptions disabled a premium payload only shows a message and keeps the flag
        // set; once enabled, the payment sheet opens.
        BALPayloadManager.isRequirePremium = true
        EventBus.getDefault().post(Navigate2HomeEvent())
        waitFor { shows(activity.getString(R.string.subscription_disabled_message)) }
        assertTrue(BALPayloadManager.isRequirePremium)
        BALPlayer.enablePremiumSubscription = true
        EventBus.getDefault().post(Navigate2HomeEvent())
        waitFor { activity.supportFragmentManager.fragments.any { it is PaymentSheetDialogFragment } }
    }

    @Test
    fun navigate2LoginClearsPendingValuesAndShowsTheLogin() {
        launch()
        // A pending album set before the event is cleared by it, and the session-expired reason
        // shows its message on the login screen.
        BALPlayer.albumId = 10
        EventBus.getDefault().post(Navigate2LoginEvent(LoginRedirectType.SESSION_EXPIRED))
        idle()
        assertEquals(R.id.loginFragment, destination)
        assertEquals(0, BALPlayer.albumId)
        assertTrue(shows(activity.getString(R.string.sessionExpired)))
    }

    @Test
    fun aRefusedKeyEndsTheSession() {
        launch()
        // A key the server refuses makes the next screens load end the session with
        // SESSION_EXPIRED and show the login.
        BALEndPoints.setupEndpoint(server.url, "old key")
        activity.playListViewModel.getAllScreen()
        waitFor { destination == R.id.loginFragment }
        assertTrue(events.contains(Navigate2LoginEvent(LoginRedirectType.SESSION_EXPIRED)))
    }

    @Test
    fun inAppReviewIsAskedFiveSecondsAfterTheLastTrigger() {
        val logs = CopyOnWriteArrayList<String>()
        // Records every log message so the request line can be looked for.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logs += message
            }
        }
        Timber.plant(tree)
        launch()
        EventBus.getDefault().post(TriggerInAppReviewEvent())
        // Triggers at 0 s and 3 s: at 7 s, four seconds after the last, nothing is requested, and
        // at 8 s, five seconds after, the request is logged, so each trigger restarts the wait.
        idle(3000)
        EventBus.getDefault().post(TriggerInAppReviewEvent())
        idle(4000)
        assertFalse(logs.any { it.startsWith("InAppReview: requesting") })
        idle(1000)
        assertTrue(logs.any { it.startsWith("InAppReview: requesting") })
        logs.clear()
        EventBus.getDefault().post(TriggerInAppReviewEvent())
        // Stopping the screen within the five seconds drops the pending request: six seconds later
        // there is still no log.
        controller.pause().stop()
        idle(6000)
        assertFalse(logs.any { it.startsWith("InAppReview: requesting") })
        Timber.uproot(tree)
    }

    @Test
    fun aConfigBelowThisVersionStopsPlaybackAndForcesTheUpdate() {
        // The test expects a minimum of 2 to exceed this build's version code, so the update
        // dialog appears and the player held by BALPlayerManager ends idle.
        server.put("config", AndroidConfig(2, "https://store.example/app"))
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        player.setMediaItem(MediaItem.fromUri("file:///track.mp3"))
        player.prepare()
        BALPlayerManager.instance.pantherPlayerService = player
        launch()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // The manager is process-wide, so the player is detached before it is released.
        BALPlayerManager.instance.pantherPlayerService = null
        player.release()
    }

    @Test
    fun appStartAdsShowOnlyAfterLongEnoughInTheBackground() {
        OwnAdsManager.appStartAdsType = OwnAdsManager.AppStartAdsType.REVIVE
        launch()
        // Without a background date at least 30 minutes old, no ad activity starts.
        EventBus.getDefault().post(AppStateEvent(AppState.FOREGROUND))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // An hour ago, 3,600,000 ms, clears the 30-minute interval, so the Revive type starts the
        // HTML pre-roll activity.
        prefs.edit().putLong("enter_background_date", System.currentTimeMillis() - 3_600_000).apply()
        EventBus.getDefault().post(AppStateEvent(AppState.FOREGROUND))
        assertEquals(BALHTMLPreRollActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Puts the ads type back for later tests.
        OwnAdsManager.appStartAdsType = OwnAdsManager.AppStartAdsType.ADMOB
    }

    @Test
    fun aCarConnectionSetsAndroidAutoAndRepicksTheTab() {
        // Registers CarHost under the authority that CarConnection queries, so the app sees a
        // projection connection.
        Robolectric.setupContentProvider(CarHost::class.java, "androidx.car.app.connection")
        BALPlayer.applicationTabs = listOf(TabBarOptions.SEARCH, TabBarOptions.HOME)
        launch(userType = "registered")
        // Leaves the first tab so the repick after the broadcast can be seen.
        tap(TabBarOptions.HOME)
        waitFor { AutoConnectionDetector.isAndroidAuto() }
        // The car-connection broadcast makes the activity pick the first tab again.
        activity.sendBroadcast(Intent(CarConnection.ACTION_CAR_CONNECTION_UPDATED))
        waitFor { tabBar.currentSelectedTab == TabBarOptions.SEARCH }
        // Resets the static auto flag for later tests.
        AutoConnectionDetector.setAndroidAuto(false)
    }

    /** The car host's answer: connected by projection. */
    class CarHost : ContentProvider() {
        /**
         * Every query returns one row with the projection type; the other operations do nothing.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(CarConnection.CAR_CONNECTION_STATE)).apply { addRow(arrayOf(CarConnection.CONNECTION_TYPE_PROJECTION)) }

        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun theLatestVoucherShowsOnce() {
        // The sheet shows the last voucher in the list, and a second launch with the same list
        // shows nothing, so a voucher already shown is not offered again.
        server.put("vouchers", VoucherResponse(listOf(Voucher("a", "Old"), Voucher("b", "Ten off"))))
        launch()
        activity.launchPromotionVouchers()
        waitFor { (voucherSheet()?.view as? TextView)?.text == "Ten off" }
        voucherSheet()!!.dismiss()
        idle()
        activity.launchPromotionVouchers()
        // Looper time, then a real sleep, then looper time again, so a background fetch can finish
        // and post back before the check.
        idle(1000)
        Thread.sleep(300)
        idle()
        assertEquals(null, voucherSheet())
    }

    /**
     * Null when there is no voucher sheet or more than one.
     */
    private fun voucherSheet() = activity.supportFragmentManager.fragments.filterIsInstance<VoucherSheetDialogFragment>().singleOrNull()

    @Test
    fun aVoucherDeeplinkReloadsAnOpenWallet() {
        server.put("vouchers", VoucherResponse(listOf(Voucher("a", "Old"))))
        launch()
        // Opens the wallet directly; after the served list changes and a voucher id is pending,
        // the open wallet shows the new voucher and stays the destination.
        navController.safeNavigate(R.id.action_to_navigation_wallet, null)
        waitFor { shows("Old") }
        server.put("vouchers", VoucherResponse(listOf(Voucher("a", "Old"), Voucher("b", "New"))))
        BALPlayer.voucherId = "b"
        // The screens reload is what makes the activity handle the pending voucher id.
        activity.playListViewModel.getAllScreen()
        waitFor { shows("New") }
        assertEquals(R.id.walletFragment, destination)
    }

    @Test
    fun backClosesThePlayerPanelFirst() {
        launch()
        val panel = Fragment()
        // commitNow attaches the panel at once, so the first back can remove it.
        activity.supportFragmentManager.beginTransaction().add(panel, "panel").commitNow()
        BALPlayerManager.instance.slidingFragment = panel
        // The first back removes the panel through BALPlayerManager and keeps the activity; the
        // second, with no panel, finishes it.
        activity.onBackPressed()
        idle()
        assertFalse(panel.isAdded)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stopSavesTheBackgroundDate() {
        // Stopping stores the background date AppStartManager reads, and in this setup, with
        // payment allowed, also sets home_screen_detected.
        BALPlayer.paymentAllowed = BALPlayer.PaymentAllowed(true)
        launch()
        controller.pause().stop()
        assertTrue(prefs.getLong("enter_background_date", 0) > 0)
        assertTrue(prefs.getBoolean("home_screen_detected", false))
        controller.restart().resume()
    }
}
