/*
 * Base class for Robolectric tests of BALPlayerActivity. Before each test it resets BALPlayer's
 * settings and the payload, points the endpoints at a fresh loopback BackendServer serving two
 * timelines under "screens", and subscribes to the default EventBus so that every posted event
 * lands in events. Subclasses call launch, which saves the sign-in state, retires any earlier
 * activity and builds a resumed one, then drive it with waitFor, idle, tap and shows. After each
 * test it leaves the bus, stops the activity without destroying it and shuts down the server.
 */
package com.talvafen.panther.sdk.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.navigation.Navigation
import backend.BackendServer
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.db.Article
import com.talvafen.commons.db.Playlist
import com.talvafen.commons.db.TimeLine
import com.talvafen.commons.managers.BALPayloadManager
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.commons.ui.widget.BALTabBarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Starts the player screen against the backend stand-in, as the app that embeds the SDK does. */
@RunWith(RobolectricTestRunner::class)
abstract class PlayerScreenTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server on a free port.
     */
    protected val server = BackendServer(KEY)
    /**
     * A thread-safe list, because EventBus delivers to this subscriber on the poster's thread,
     * which may not be the test thread.
     */
    protected val events = CopyOnWriteArrayList<Any>()
    protected lateinit var controller: ActivityController<BALPlayerActivity>
    /**
     * These are getters, so after launch swaps in a new controller they resolve against the new
     * activity.
     */
    protected val activity get() = controller.get()
    protected val prefs get() = BALSharedPreferencesManager.instance
    protected val navController get() = Navigation.findNavController(activity, R.id.balMainContainer)
    protected val destination get() = navController.currentDestination?.id
    protected val tabBar get() = activity.findViewById<BALTabBarView>(R.id.tabBarView)!!

    @Subscribe
    fun onEvent(event: Any) {
        // The parameter type Any makes this subscriber receive every event type that is posted.
        events += event
    }

    @Before
    fun setUp() {
        // BALPlayer holds process-wide state that would otherwise carry over from one test to the
        // next in the same JVM.
        BALPlayer.run {
            resetAlbum(); resetArticle(); resetPDF(); resetVoucher(); resetShareUrl(); resetDeeplinkAction()
            resetAccessLevel(); resetOpenLink(); resetScreenId()
            applicationTabs = listOf(TabBarOptions.HOME, TabBarOptions.SEARCH, TabBarOptions.MIXER)
            languageCode = null
            paymentAllowed = null
            enablePremiumSubscription = false
            autoGuestLoginEnabled = false
            onboardingItems = emptyList()
            customTabOneOptions = null
        }
        BALPayloadManager.clearPayload()
        // The key must equal the one the server was built with, or every request gets 401.
        BALEndPoints.setupEndpoint(server.url, KEY)
        server.put("screens", listOf(TIMELINE, TimeLine(id = 2)))
        // This must be paired with the unregister in tearDown, since EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        retire()
        server.stop()
    }

    /** Stops the screen without destroying it (that ends the process) and takes it off the bus. */
    private fun retire() {
        // Tests that never call launch have no controller to retire.
        if (!::controller.isInitialized) return
        // Only a resumed activity is paused and stopped, so an activity still at an earlier state
        // is left where it is.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause().stop()
        EventBus.getDefault().unregister(activity)
    }

    /** Launches the screen for a signed-in user of [userType], or a signed-out one for null. */
    protected fun launch(userType: String? = "", intent: Intent? = null): BALPlayerActivity {
        // null leaves the preferences untouched, so launching with null after a signed-in launch
        // in the same test still finds the earlier sign-in data.
        if (userType != null) {
            prefs.edit().putBoolean("login_all_data_registered", true).putString("user_type", userType).apply()
        }
        // The previous activity is retired first, so two activities are never resumed and
        // subscribed at once.
        retire()
        controller = Robolectric.buildActivity(BALPlayerActivity::class.java, intent).setup()
        idle()
        return activity
    }

    protected fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /** Runs the main looper, with time going by, until [condition] holds. */
    protected fun waitFor(condition: () -> Boolean) {
        // 150 rounds of 100 ms of looper time plus 20 ms of real sleep allow 15 s of scheduled
        // time and about 3 s of wall time; the sleep lets the real HTTP server thread answer.
        repeat(150) {
            if (condition()) return
            idle(100)
            Thread.sleep(20)
        }
        fail("condition not met")
    }

    protected fun tap(option: TabBarOptions) {
        // Tab items are found by tag, which has to be the TabBarOptions value itself.
        tabBar.findViewWithTag<View>(option).performClick()
        idle()
    }

    protected fun shows(text: String): Boolean {
        val views = ArrayList<View>()
        activity.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        // isShown is true only when the view and all its ancestors are visible and attached.
        return views.any { it is TextView && it.isShown }
    }

    protected fun share(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    companion object {
        const val KEY = "key"
        // The order of sections (native-ad, revive-ad, then playlist) is what HomeAdSectionsTest
        // relies on.
        val TIMELINE = TimeLine(
            id = 1,
            sections = listOf(Section("native-ad", "1234"), Section("revive-ad", "7"), Section("playlist")),
            playlists = listOf(Playlist(10, "Hits", "playlist"), Playlist(11, "Gold", "album", "premium")),
            articles = listOf(Article(20, "Story"))
        )
    }
}
