/*
 * Hosts the player SDK's navigation host and tab bar, gives each tab its own navigation graph, and
 * opens content requested by notification payloads, deeplinks and share URLs. onCreate restores
 * the API endpoint settings, creates the activity-scoped view models, and then either restores a
 * tab or shows the login graph. Pending deeplink targets are kept in BALPlayer fields.
 * openPendingMedia reads them once a timeline is loaded and clears them through resetPlayerState,
 * so a later resume does not open the same target again. EventBus events drive the login redirect,
 * entry into home, in-app review prompts and app-start ads, so registration happens in onCreate
 * and unregistration in onDestroy.
 */
package com.talvafen.panther.sdk.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import androidx.car.app.connection.CarConnection
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.talvafen.analytics.sdk.InAppReviewManager
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.api.pojo.response.timeline.AndroidConfig
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Highlight
import com.talvafen.commons.db.Album
import com.talvafen.commons.db.PantherDb
import com.talvafen.commons.db.TimeLine
import com.talvafen.commons.events.LockElementEvent
import com.talvafen.commons.managers.BALPayloadManager
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.managers.UserSyncManager
import com.talvafen.commons.types.HighlightItemTypes
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.commons.utils.BALDialogUtils
import com.talvafen.commons.utils.BALLanguageUtils
import com.talvafen.commons.utils.BALLinkUtils
import com.talvafen.commons.utils.BALPermissionsConstants
import com.talvafen.commons.utils.BALSnackBarUtils
import com.talvafen.commons.utils.Payload
import com.talvafen.panther.sdk.BALHTMLPreRollActivity
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.BALPlayerApplication
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.commons.ui.activity.BALBaseActivity
import com.talvafen.panther.sdk.commons.ui.widget.BALTabBarView
import com.talvafen.panther.sdk.commons.ui.widget.LoadingDialog
import com.talvafen.panther.sdk.commons.utils.AppState
import com.talvafen.panther.sdk.commons.utils.AppStateEvent
import com.talvafen.panther.sdk.commons.utils.BALNavigatorUtils
import com.talvafen.panther.sdk.databinding.ActivityBalPlayerBinding
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.safeNavigate
import com.talvafen.panther.sdk.extensions.visible
import com.talvafen.panther.sdk.feature.ads.legacy.OwnAdsManager
import com.talvafen.panther.sdk.feature.ads.provider.admob.AdMobManager
import com.talvafen.panther.sdk.feature.auto.AutoConnectionDetector
import com.talvafen.panther.sdk.feature.deeplink.DeeplinkData
import com.talvafen.panther.sdk.feature.deeplink.DeeplinkManager
import com.talvafen.panther.sdk.feature.home.model.RefreshEvent
import com.talvafen.panther.sdk.feature.home.model.SelectScreenEvent
import com.talvafen.panther.sdk.feature.login.entities.LoginRedirectType
import com.talvafen.panther.sdk.feature.login.entities.Navigate2LoginEvent
import com.talvafen.panther.sdk.feature.login.rest.LoginRepository
import com.talvafen.panther.sdk.feature.mixer.model.PlaylistMixItem
import com.talvafen.panther.sdk.feature.mixer.ui.MixerListFragmentDirections
import com.talvafen.panther.sdk.feature.news.entities.NewsDetailResponseModel
import com.talvafen.panther.sdk.feature.news.ui.NewsViewModel
import com.talvafen.panther.sdk.feature.pdf.ui.list.PdfFragmentDirections
import com.talvafen.panther.sdk.feature.permissions.PermissionsNavigator
import com.talvafen.panther.sdk.feature.player.events.TriggerInAppReviewEvent
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.feature.splash.SplashViewModel
import com.talvafen.panther.sdk.feature.voucher.entities.VoucherResponse
import com.talvafen.panther.sdk.feature.voucher.ui.VoucherSheetDialogFragment
import com.talvafen.panther.sdk.feature.voucher.ui.WalletFragment
import com.talvafen.panther.sdk.feature.voucher.ui.WalletViewModel
import com.talvafen.panther.sdk.helpers.HighlightClickHelper
import com.talvafen.panther.sdk.managers.AppStartManager
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import com.talvafen.panther.sdk.options.UserTypeUtils
import com.talvafen.panther.sdk.payment.ui.PaymentSheetDialogFragment
import com.talvafen.panther.sdk.ui.fragment.FragmentNavigator
import com.talvafen.panther.sdk.ui.fragment.homefragment.HighlightListHelper
import com.talvafen.panther.sdk.ui.fragment.homefragment.Navigate2HomeEvent
import com.talvafen.panther.sdk.ui.fragment.homefragment.PlayListVM
import com.talvafen.panther.sdk.ui.fragment.newsfragment.ArticlesNavigator
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import kotlin.system.exitProcess

class BALPlayerActivity : BALBaseActivity() {

    /**
     * Created in onCreate. Each emission of its timeline LiveData retries openPendingMedia, and
     * its first timeline is the one pending deeplinks are resolved against.
     */
    lateinit var playListViewModel: PlayListVM
    /**
     * Read by openArticleFromTimeLine to tell whether the requested article is already the one
     * shown on the news screen.
     */
    lateinit var newsViewModel: NewsViewModel
    /**
     * Stays null until onCreate creates it. onAppStateEvent reaches it through ?., so the
     * foreground config check is skipped while it is null.
     */
    var splashViewModel: SplashViewModel? = null
    /**
     * Created at the end of onCreate. The share-deeplink path checks isInitialized before showing
     * or dismissing it.
     */
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var navController: NavController
    /**
     * Keeps the car connection whose type LiveData is observed for the activity's lifetime.
     * Cleared in onDestroy.
     */
    private var carConnection: CarConnection? = null
    /**
     * Inflated on first access, which is the setContentView call after super.onCreate.
     */
    private val viewBinding by lazy { ActivityBalPlayerBinding.inflate(layoutInflater) }
    /** Debounces in-app review prompt (cancel if app enters background). */
    private var inAppReviewJob: Job? = null

    /** True until the home tab is selected for the first time. */
    private var firstLaunch = true

    /** Currently selected tab for avoiding unnecessary navigation. */
    private var currentTab: TabBarOptions = TabBarOptions.NONE

    /**
     * When BALPlayer.languageCode is set, the base context is swapped for the one returned by
     * setLocale, so resources resolve in that language. Otherwise, or when newBase is null, the
     * context passes through unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let {
            BALPlayer.languageCode?.let{code -> BALLanguageUtils.setLocale(newBase, code)} ?: newBase
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppStateEvent(appState: AppStateEvent) {
        /**
         * Handles config changes in foreground
         */
        splashViewModel?.checkConfigOnForeground { androidConfig ->
            updateForceUpdate(androidConfig)
        }

        // Ads are handled only when AppStartManager allows app-start ads after a background
        // period. The config check above runs for every event regardless.
        if (AppStartManager.shouldShowAdsForAppStartBackground()) {
            when (appState.state) {
                AppState.FOREGROUND -> {
                    // The REVIVE app-start type opens the HTML pre-roll activity. Any other type
                    // leaves the foreground ad to AdMobManager.
                    if (OwnAdsManager.appStartAdsType == OwnAdsManager.AppStartAdsType.REVIVE) {
                        BALHTMLPreRollActivity.startPreRollReviveActivity(this)
                    } else {
                        AdMobManager.onAppForegrounded(this)
                    }
                }
                AppState.BACKGROUND -> {
                    AdMobManager.onAppBackgrounded()
                }
            }
        }
    }

    private fun setupAndroidAutoConnection(){
        carConnection = CarConnection(this)
        // Register an observer to receive type change notifications.
        carConnection?.type?.observe(this) { connectionType ->
            updateAndroidAutoConnection(connectionType)
            // Every emission first updates the Android Auto flag. Only projection and
            // not-connected then reselect a tab by network state, while a native connection only
            // updates the flag.
            when (connectionType) {
                CarConnection.CONNECTION_TYPE_PROJECTION -> {
                    selectTabForConnection()
                }

                /**
                 * Not connected.
                 */
                CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> {
                    selectTabForConnection()
                }
            }
        }
    }

    /**
     * Marks Android Auto as active only for a car connection that is not just a speaker.
     */
    private fun updateAndroidAutoConnection(connectionType: Int) {
        AutoConnectionDetector.isConnectedToOnlySpeaker(applicationContext) {}
        // Not-connected and unknown types clear the flag. Native and projection set it only when
        // the connection is not speaker-only, so a car that only plays audio counts as not Android
        // Auto.
        when (connectionType) {
            CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> AutoConnectionDetector.setAndroidAuto(false)
            CarConnection.CONNECTION_TYPE_NATIVE, CarConnection.CONNECTION_TYPE_PROJECTION -> {
                if (!AutoConnectionDetector.isConnectedToOnlySpeaker(this)) {
                    AutoConnectionDetector.setAndroidAuto(true)
                } else {
                    AutoConnectionDetector.setAndroidAuto(false)
                }
            }
            else -> AutoConnectionDetector.setAndroidAuto(false)
        }
    }

    /**
     * Override system back press.
     */
    override fun onBackPressed() {
        // The player manager receives the default back action as a lambda. super.onBackPressed
        // runs only if the manager invokes it, so the manager can consume the press, for example
        // to close its own UI.
        BALPlayerManager.instance.onBackPressed {
            super.onBackPressed()
        }
    }

    /**
     * Handles activity creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale, the saved tab list and theme mode are all applied before super.onCreate. The
        // layout is set only after it.
        AdMobManager.showAppOpenAd(this) {}
        overridePendingTransition(com.talvafen.commons.R.anim.fade_in, android.R.anim.fade_out)

        val languageCode = BALPlayer.languageCode
        languageCode?.let {
            BALLanguageUtils.setLocale( this, it)
        }

        // The tabs are stored as JSON under "application_tabs" only when the list is non-empty, so
        // an empty list leaves any previously saved value in place.
        val applicationTabs = BALPlayer.applicationTabs
        if (applicationTabs.isNotEmpty()) {
            val tabsJson = Gson().toJson(applicationTabs)
            BALSharedPreferencesManager.instance.edit().putString("application_tabs", tabsJson).apply()
        }

        BALDeviceUtils.setThemeMode(this)
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        // The application keeps a reference to this activity until onDestroy sets it back to null.
        BALPlayerApplication.setBalPlayerActivity(this)

        // Ensure single registration of EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The container only exists once setContentView has run. The cast throws
        // ClassCastException if the container holds a different fragment type.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.balMainContainer) as NavHostFragment
        navController = navHostFragment.navController
        // The manager gets this controller now. onNavigate2HomeEvent hands it over again through
        // updateNavController.
        BALPlayerManager.instance.onCreate(this, navController)

        // When the endpoints have no base URL, the URL and key saved in preferences are copied
        // into BALPlayer and the endpoints. Both must be non-empty, otherwise nothing is set.
        if (BALEndPoints.baseUrl.isEmpty()) {
            val apiUrl = BALSharedPreferencesManager.instance.getString("api_url", "")
            val apiKey = BALSharedPreferencesManager.instance.getString("api_key", "")
            if (!apiUrl.isNullOrEmpty() && !apiKey.isNullOrEmpty()){
                BALPlayer.apiUrl = apiUrl
                BALPlayer.apiKey = apiKey
                BALEndPoints.setupEndpoint(apiUrl,apiKey)

            }
        }
        // Scoped to this activity, so later ViewModelProvider(this) calls for the same class
        // return these instances.
        playListViewModel = ViewModelProvider(this)[PlayListVM::class.java]
        newsViewModel = ViewModelProvider(this)[NewsViewModel::class.java]
        splashViewModel = ViewModelProvider(this)[SplashViewModel::class.java]
        // Together with openPendingMedia's early return on an empty timeline, this makes a pending
        // deeplink wait until the first non-empty timeline arrives.
        playListViewModel.timeLineLiveData.observe(this) {
            openPendingMedia()
        }
        // Also pushes the main container below the status bar before any tab graph is set.
        setupTabBarListener()

        // Centralized initialization flow
        initUserSession()

        // Listen for changes in navigation destination to show/hide the tab bar
        addDestinationListener()

        // Observe Android Auto connection changes
        setupAndroidAutoConnection()

        loadingDialog = LoadingDialog(this)

        // Insets go through applyWindowInsets each time the system dispatches them to the root
        // view.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root, this::applyWindowInsets)
    }

    /**
     * Pads the left, right and bottom with the larger area of system bars and display cutout, and
     * keeps the current top padding. The top is handled by the status bar margin in
     * setupTabBarListener. For example, a 48 px navigation bar gives a bottom padding of 48.
     * Returning CONSUMED stops the insets from reaching child views.
     */
    private fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout()
        )

        v.setPadding(insets.left, v.paddingTop, insets.right, insets.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Handles a new intent delivered to the running activity.
     */
    override fun onNewIntent(intent: Intent) {
        // The new intent goes to the manager directly here. onResume passes the activity's intent
        // property instead, which this override does not replace.
        super.onNewIntent(intent)
        BALPlayerManager.instance.onNewIntentReceived(intent)
        openPendingMedia()
    }

    /**
     * Handles activity resume.
     * - Opens share URL or pending media.
     */
    override fun onResume() {
        // The share URL is resolved first but asynchronously. The manager's intent handling and a
        // pending-media attempt follow right away, and the resolved deeplink triggers its own
        // openPendingMedia later.
        super.onResume()
        openShareDeeplink()
        BALPlayerManager.instance.onNewIntentReceived(intent)
        openPendingMedia()
    }

    /**
     * Cancelling the review job means a prompt still waiting out its delay never appears after the
     * app leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        inAppReviewJob?.cancel()
        // Records when the app went to the background. AppStartManager later uses this to decide
        // on app-start ads.
        AppStartManager.saveEnterBackgroundDate()
        if (BALPlayer.paymentAllowed?.isPaymentAllowed == true) {
            BALSharedPreferencesManager.applyBoolean("home_screen_detected", true)
        }
    }

    /**
     * Handles activity destroyed.
     */
    override fun onDestroy() {
        // Destroying this activity ends the process. The pre-roll tracker is cleared, the manager
        // and application reference are released, and EventBus is unregistered. Then
        // finishAffinity closes the task's activities and exitProcess(0) terminates.
        clearPreRollAdsTracker()
        BALPlayerManager.instance.onDestroy()
        BALPlayerApplication.setBalPlayerActivity(null)
        carConnection = null
        super.onDestroy()

        // Proper EventBus unregistration
        EventBus.getDefault().unregister(this)
        finishAffinity()
        exitProcess(0)
    }

    /**
     * Requests an in-app review after a short delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTriggerInAppReviewEvent(event: TriggerInAppReviewEvent) {
        // Cancelling the previous job restarts the 5 second wait, so only the last of several
        // quick events prompts. For example, events at 0 s and 3 s give one request at about 8 s.
        // Cancellation by onStop lands in the catch block and is only logged.
        inAppReviewJob?.cancel()
        inAppReviewJob = lifecycleScope.launch {
            try {
                delay(5_000)
                InAppReviewManager.requestReviewIfEligible(this@BALPlayerActivity)
            } catch (e: Exception) {
                Timber.d("InAppReview: Review request cancelled or failed: ${e.message}")
            }
        }
    }

    /**
     * Removes the sliding fragment and clears every pending deeplink, so nothing opens over the
     * login screen, then swaps in the login graph. Only SESSION_EXPIRED also dismisses the loading
     * dialog and shows the expired-session snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigate2LoginEvent(event: Navigate2LoginEvent) {
        BALPlayerManager.instance.removeSlidingFragment()
        resetPlayerState()
        navigateToLogin()
        when (event.type) {
            LoginRedirectType.SESSION_EXPIRED -> {
                // Session Expired
                loadingDialog.dismiss()
                BALSnackBarUtils.show(this, getString(com.talvafen.commons.R.string.sessionExpired))
            }
            else -> Unit
        }
    }

    /**
     * Runs after login completes. The manager gets the controller, the notification permission is
     * requested, and the payment flag is stored when payments are allowed, before the home graph
     * replaces the login graph.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigate2HomeEvent(event: Navigate2HomeEvent) {
        BALPlayerManager.instance.updateNavController(navController)
        PermissionsNavigator.launchPermissions(this, BALPermissionsConstants.RequestTypes.REQUEST_NOTIFICATION)
        if (BALPlayer.paymentAllowed?.isPaymentAllowed == true){
            BALSharedPreferencesManager.instance.edit().putBoolean("payment_on_home_screen_allowed", true).apply()
        }
        /**
         * Start graph from bal_nav_graph
         */
        val navHostGraph = navController.navInflater.inflate(R.navigation.bal_nav_graph)
        navController.graph = navHostGraph

        // The payload is read now, before the coroutine. handlePayload still checks
        // isRequirePremium when it runs, and it clears the manager's payload afterwards.
        val currentPayloadData = BALPayloadManager.payloadData

        // The first tab is selected, and 500 ms later the captured payload is handled on top of
        // it.
        CoroutineScope(Dispatchers.Main).launch {
            selectFirstTab()
            delay(500)
            handlePayload(currentPayloadData)
        }
    }

    /**
     * Sets the [firstLaunch] value.
     */
    fun setFirstLaunch(value: Boolean) {
        firstLaunch = value
    }

    /**
     * Returns true if this is the first time the user enters the app.
     * - Used to prevent reloading data for already existing fragments.
     */
    fun isFirstLaunch() = firstLaunch

    /**
     * Handles extra payload (nav graph navigation deeplink).
     */
    private fun handlePayload(payload: Payload) {
        /**
         * Open Fragment from payload type.
         */
        if(BALPayloadManager.isRequirePremium){
            // When the manager flags premium, the payload type is ignored. The user gets the
            // premium sheet, or a snackbar if premium subscription is disabled. This return skips
            // clearPayload at the end, so the payload stays in BALPayloadManager.
            if (BALPlayer.enablePremiumSubscription) {
                navigateToPremiumPage()
            }else{
                BALSnackBarUtils.show(this, getString(com.talvafen.commons.R.string.subscription_disabled_message))
            }
            return
        }else {
            // Payload types not listed below fall to the no-op branch and are only cleared.
            when (payload){
                is Payload.ArticleIdPayload ->{
                    // News articles are fetched and opened from the response. Any other article
                    // type opens as a PDF detail, with an empty string as the second argument.
                    if(payload.articleType == Payload.ArticleType.NEWS) {
                        // The LiveData is observed with this activity as owner, so every emission
                        // it delivers opens the news detail again.
                        playListViewModel.launchGetNewsDetail(payload.articleId).observe(this){ fetchedArticle ->
                            navigateToNewsDetailFragment(fetchedArticle)
                        }
                    }else{
                        navController.safeNavigate(PdfFragmentDirections.actionToPdfDetailFragment(payload.articleId, ""))
                    }
                }
                is Payload.ArticlePayload -> {
                    ArticlesNavigator.openArticle(payload.article, this, payload.articleType, payload.isArticleContest)
                }
                is Payload.VideoPayload -> {
                    FragmentNavigator.openNewsDetail(this, payload.newsData, payload.needsDetailFromServer, payload.isVideoFragment)
                }
                is Payload.MediaContentPayload -> {
                    // The item id is resolved to album details first. A null response is ignored
                    // by navigateToAlbumFragment.
                    playListViewModel.getDetailResponseData(payload.itemId).observe(this){ albumData ->
                        navigateToAlbumFragment(albumData)
                    }
                }
                is Payload.AnswerQuestionPayload -> {
                    // The payload is posted back on EventBus so that whichever subscriber handles
                    // questions receives it on the main thread.
                    lifecycleScope.launch(Dispatchers.Main) {
                        EventBus.getDefault().post(payload)
                    }
                }
                is Payload.CreateMixPayload -> {
                    // The mixer tab is selected first. After a 1 second wait, the add-playlist
                    // screen is pushed with the arguments shown.
                    lifecycleScope.launch(Dispatchers.Main){
                        selectMixerTab()

                        delay(1000)
                        navController.safeNavigate(MixerListFragmentDirections.actionToAddNewPlaylistToMixFragment(
                            "",
                            false,
                            emptyArray<PlaylistMixItem>(),
                            -1))
                    }
                }

                else -> {
                    // no-op
                }
            }
        }

        // Runs right after dispatch. The observers and coroutines started above have already
        // captured the ids they need.
        BALPayloadManager.clearPayload()
    }

    /**
     * A null response returns without navigating. Otherwise the album opens at track 0.
     */
    private fun navigateToAlbumFragment(albumData: DetailResponse?){
        val album = albumData?.let { Album.convertFromDetailResponse(it) } ?: return
        FragmentNavigator.openDetailScreen(this, album, trackId = 0)
    }

    /**
     * The sheet is shown 500 ms later on the main thread, because the dialog must be shown from
     * the main thread.
     */
    private fun navigateToPremiumPage() {
        GlobalScope.launch {
            delay(500)
            withContext(Dispatchers.Main) {
                launchPaymentBottomSheetDialog()
            }
        }
    }

    // Opens the screen, media or link pending from a deeplink once the timeline is loaded
    private fun openPendingMedia() = GlobalScope.launch(Dispatchers.Main) {
        // The pending fields are read only after this wait, so they reflect BALPlayer's state at
        // that moment rather than when the call was made. All runs share the main thread, so the
        // first run with a timeline opens its target and calls resetPlayerState before any later
        // run reads the fields.
        delay(600)
        val albumId = BALPlayer.albumId
        val trackId = BALPlayer.trackId
        val articleId = BALPlayer.articleId
        val voucherId = BALPlayer.voucherId
        val linkToOpen = BALPlayer.linkToOpen
        val pdfId = BALPlayer.pdfId
        val redirectAction = BALPlayer.deeplinkAction
        val contentLockType = BALPlayer.accessLevel
        val screenId = BALPlayer.screenId

        // A null or empty timeline returns before resetPlayerState, so the pending values stay in BALPlayer
        // and the next timeLineLiveData emission, onResume or onNewIntent tries again. Only the
        // first timeline is used.
        val currentTimeline = playListViewModel.timeLineLiveData.value?.firstOrNull() ?: return@launch
        // Only one target opens per run, in this priority: screen, subscriptions action, album,
        // article, PDF, voucher, external link. For example, albumId 12 together with articleId 5
        // opens only the playlist, and both are reset.
        if (screenId.isNotEmpty()) {
            handleScreenOpen(screenId)
        }else if (redirectAction =="open_subscriptions") {
            // The subscriptions action shows the premium sheet only when payment is allowed.
            // Otherwise nothing opens, but the action is still reset below.
            if (BALPlayer.paymentAllowed?.isPaymentAllowed == true) {
                navigateToPremiumPage()
            }
        }else if (albumId > 0) {
            openPlaylistHighlight(currentTimeline, albumId, trackId, redirectAction)
        }else if (articleId > 0){
            BALPlayerManager.instance.removeSlidingFragment()
            openArticleFromTimeLine(currentTimeline, articleId, contentLockType)
        }else if (pdfId > 0){
            BALPlayerManager.instance.removeSlidingFragment()
            openPdfDetail(pdfId, contentLockType)
        } else if (voucherId.isNotEmpty()){
            BALPlayerManager.instance.removeSlidingFragment()
            openVoucherWallet(voucherId)
        }else if (linkToOpen.isNotEmpty()) {
            BALLinkUtils.openExternalLink(this@BALPlayerActivity, linkToOpen)
        }
        // The reset runs whether or not a branch matched, including when the item turned out to be
        // locked.
        resetPlayerState()

    }

    /**
     * Goes through the tab bar, just as a user tap does, so its click listener does the
     * navigation.
     */
    private fun selectTabOption(options: TabBarOptions) {
        viewBinding.tabBarView.onOptionClicked(options)
    }


    /**
     * A screen id that is not an integer is ignored. A numeric id is matched against the three
     * custom tabs' screen ids, and null ids never match. For example, with
     * customTabTwoOptions.screenId = 7, screenId "7" selects CUSTOM_TWO.
     */
    private fun handleScreenOpen(screenId: String) {
        val id = screenId.toIntOrNull() ?: return

        val screenIdMap = mapOf(
            BALPlayer.customTabOneOptions?.screenId to TabBarOptions.CUSTOM_ONE,
            BALPlayer.customTabTwoOptions?.screenId to TabBarOptions.CUSTOM_TWO,
            BALPlayer.customTabThreeOptions?.screenId to TabBarOptions.CUSTOM_THREE
        )

        screenIdMap.entries.firstOrNull { (key, _) -> key != null && key == id }?.let {
            selectTabOption(it.value)
            return
        }

        // An id that is not a custom tab's is sent to the home screen via SelectScreenEvent. If
        // home is not the current destination, the first tab is selected first and given 700 ms to
        // load.
        CoroutineScope(Dispatchers.Main).launch {
            if (navController.currentDestination?.id != R.id.homeFragment) {
                selectFirstTab()
                delay(700)
            }

            EventBus.getDefault().post(SelectScreenEvent(id))
        }
    }

    /**
     * Builds a single-item highlight list with the playlist's mode from the timeline, or the
     * PLAYLIST type when the playlist is not there. It runs through sortHighlights to get a
     * DisplayHighlight, and an empty result opens nothing.
     */
    private fun openPlaylistHighlight(
        currentTimeline: TimeLine,
        playlistId: Int,
        trackId: Int,
        redirectAction: String?
    ) {
        val playlistModeType = currentTimeline.playlists.firstOrNull { it.id == playlistId }?.mode
        val feedData = listOf(Highlight("", playlistModeType ?: HighlightItemTypes.PLAYLIST.type, playlistId, "", ""))

        val highlightToInteract = HighlightListHelper.sortHighlights(this, feedData, currentTimeline).firstOrNull() ?: return

        // With a track id the playlist opens at that track. Otherwise the highlight click uses its
        // own default. Both paths pass the deeplink's redirect action.
        if (canPlayHighlight(trackId, highlightToInteract, currentTimeline)) {
            BALPlayerManager.instance.removeSlidingFragment()
            when {
                trackId > 0 -> {
                    HighlightClickHelper.onHighlightClick(highlightToInteract, this, currentTimeline, trackId, redirectAction)
                }
                else -> {
                    HighlightClickHelper.onHighlightClick(highlightModel = highlightToInteract, activity = this, timeLine = currentTimeline, redirectAction = redirectAction)
                }
            }
        }
    }

    /**
     * Returns false and posts a [LockElementEvent] when the highlight is locked for the user;
     * offline, returns whether the track or playlist is downloaded.
     */
    private fun canPlayHighlight(trackId: Int = 0, highlight: DisplayHighlight? = null, timeLine: TimeLine? = null): Boolean {
        // A locked item wins over everything else. Online, any unlocked item is playable. Offline,
        // a track id is checked against downloaded tracks before the playlist is checked.
        val userType = BALSharedPreferencesManager.instance.getString("user_type", "")

        if (!UserTypeUtils.isItemUnlocked(userType, highlight?.accessLevel)) {
            EventBus.getDefault().post(
                LockElementEvent(
                    BALPlayer.paymentAllowed?.isPaymentAllowed == true,
                    UserTypeUtils.mapItemType(highlight?.accessLevel ?: ""),
                    userType,
                    highlight?.accessLevel,
                    true,
                    Payload.MediaContentPayload(highlight?.id ?: 0)
                )
            )
            return false
        }
        if (playListViewModel.isDeviceConnected()) {
            return true
        }
        if (trackId > 0) {
            return BALExoDownloadManager.instance(this).hasTrackDownloaded(trackId)
        }
        if (highlight != null && timeLine != null) {
            // indexInParentList must be a valid index into timeLine.playlists. An out-of-range
            // index throws IndexOutOfBoundsException.
            val playlist = timeLine.playlists[highlight.indexInParentList]
            val album = Album.convertFromPlaylist(playlist)
            return BALExoDownloadManager.instance(this).isAlbumInOfflineMode(album.id)
        }
        return false
    }

    /**
     * The deeplink's access level is checked first, and a LockElementEvent is posted if it is
     * locked. An article found in the timeline is then checked again against its own accessLevel
     * and silently skipped if locked. An article not in the timeline either switches to the news
     * tab, when it is already displayed there, or opens a news detail that fetches it from the
     * server.
     */
    private fun openArticleFromTimeLine(currentTimeline: TimeLine, articleId: Int, contentLockType: String?) {
        val article = currentTimeline.articles?.firstOrNull { articleId == it.id }

        if (!checkItemUnlocked(articleId, Payload.ArticleType.NEWS, contentLockType)) return

        if (article != null) {
            if (UserTypeUtils.isItemUnlocked(BALSharedPreferencesManager.instance.getString("user_type", ""), article.accessLevel)) {
                ArticlesNavigator.openArticle(article, this, HighlightItemTypes.ARTICLE.type)
            }
        } else {
            val currentNewsDisplayingId = newsViewModel.currentNewsDisplaying?.id

            if (currentNewsDisplayingId != null && articleId == currentNewsDisplayingId) {
                viewBinding.tabBarView.onOptionClicked(TabBarOptions.NEWS)
            } else {
                val detailBundle = Bundle().apply {
                    putInt("id", articleId)
                    putString("type", HighlightItemTypes.ARTICLE.type)
                    putBoolean("clearViewModels", false)
                    putBoolean("needsDetailFromServer", true)
                }
                navController.safeNavigate(R.id.action_to_newsDetailFragment, detailBundle)
            }
        }
    }

    /**
     * Only the access level that came with the deeplink is checked. The PDF detail opens with an
     * empty string as its second argument.
     */
    private fun openPdfDetail(pdfId: Int, contentLockType: String?) {
        if (!checkItemUnlocked(pdfId, Payload.ArticleType.PDF, contentLockType)) return

        navController.safeNavigate(PdfFragmentDirections.actionToPdfDetailFragment(pdfId, ""))
    }

    /**
     * Returns true when the stored user type unlocks contentLockType. Otherwise it posts a
     * LockElementEvent carrying the id and article type and returns false. PDF ids come through
     * the articleId parameter too.
     */
    private fun checkItemUnlocked(articleId: Int, articleType: Payload.ArticleType, contentLockType: String?): Boolean {
        val userType = BALSharedPreferencesManager.instance.getString("user_type", "")

        if (!UserTypeUtils.isItemUnlocked(userType, contentLockType)){
            EventBus.getDefault().post(
                LockElementEvent(
                    BALPlayer.paymentAllowed?.isPaymentAllowed == true,
                    UserTypeUtils.mapItemType(contentLockType ?: ""),
                    userType,
                    contentLockType,
                    true,
                    Payload.ArticleIdPayload(articleId, articleType)
                )
            )
            return false
        }else{
            return true
        }
    }

    /**
     * When the wallet is already the primary fragment, its vouchers are reloaded instead of
     * navigating, and the bundle goes unused. Any other primary fragment gets a navigation to the
     * wallet with voucher_id. No primary fragment does nothing, and an exception from the lookup
     * falls back to navigating.
     */
    private fun openVoucherWallet(voucherId: String){
        val bundle = Bundle()
            bundle.putSerializable("voucher_id", voucherId)
        try {
            val wallet = navHostFragment.childFragmentManager.primaryNavigationFragment
            if (wallet != null){
                if (wallet is WalletFragment){
                    wallet.launchGetVouchers()
                }else
                    navController.safeNavigate(R.id.action_to_navigation_wallet, bundle)
            }else return
        }catch (e: Exception){
            navController.safeNavigate(R.id.action_to_navigation_wallet, bundle)
        }
    }

    /**
     * Does nothing while no share URL is pending. The URL stays set until resetPlayerState clears
     * it, so each resume before that resolves it again.
     */
    private fun openShareDeeplink() {
        if (BALPlayer.shareUrl.isEmpty()) return

        if (::loadingDialog.isInitialized) loadingDialog.show()
        DeeplinkManager.getDeeplinkData(BALPlayer.shareUrl) { deeplinkData ->
            handleDeeplinkData(deeplinkData)
        }
    }

    private fun handleDeeplinkData(deeplinkData: DeeplinkData?) {
        // Null fields become 0 or an empty string before they are stored as pending deeplink
        // values. openPendingMedia then opens them once a timeline is available.
        deeplinkData?.let {
            BALPlayer.prepareDeeplinkProperties(
                it.playlistId ?: 0,
                it.trackId ?: 0,
                it.articleId ?: 0,
                it.pdfId ?: 0,
                it.action ?: "",
                it.accessLevel ?: "",
                it.screenId ?: ""
            )
            openPendingMedia()
            if (::loadingDialog.isInitialized) loadingDialog.dismiss()
        }
    }

    // Tab Bar
    private fun setupTabBarListener() {
        // Position the body container below the status bar
        val statusBarHeight = BALDeviceUtils.statusBarHeight(this)
        // The status bar height is added to the container's existing top margin. For example, a 63
        // px status bar over a 0 margin gives a margin of 63.
        val existingLayoutParams = viewBinding.balMainContainer.layoutParams as ConstraintLayout.LayoutParams
        val updatedLayoutParams = existingLayoutParams.apply {
            setMargins(
                leftMargin,
                topMargin + statusBarHeight,
                rightMargin,
                bottomMargin
            )
        }
        viewBinding.balMainContainer.layoutParams = updatedLayoutParams

        // Each tab switches to its own navigation graph
        viewBinding.tabBarView.setOnTabBarItemClickListener(object : BALTabBarView.OnTabBarItemClickListener {
            override fun onTabBarItemClick(option: TabBarOptions) {
                when (option) {
                    TabBarOptions.HOME -> {
                        // Tapping HOME while already on it posts RefreshEvent, except on the very
                        // first selection. That first one only sets the graph, and
                        // setFirstLaunch(false) below ends the first-launch state.
                        if (viewBinding.tabBarView.currentSelectedTab == TabBarOptions.HOME && !isFirstLaunch()) {
                            EventBus.getDefault().post(RefreshEvent())
                        }
                        val homeGraph = navController.navInflater.inflate(R.navigation.bal_nav_graph)
                        homeGraph.setStartDestination(R.id.homeFragment)
                        navigateToGraph(homeGraph, R.id.homeFragment, option)
                        setFirstLaunch(false)
                    }

                    // All three custom graphs use customContentFragment as their destination id.
                    // navigateToGraph tells them apart by graph id and tab.
                    TabBarOptions.CUSTOM_ONE -> {
                        val customFragmentGraph = navController.navInflater.inflate(R.navigation.navigation_custom_one)
                        navigateToGraph(customFragmentGraph,R.id.customContentFragment, option)
                    }
                    TabBarOptions.CUSTOM_TWO -> {
                        val customFragmentGraph = navController.navInflater.inflate(R.navigation.navigation_custom_two)
                        navigateToGraph(customFragmentGraph,R.id.customContentFragment, option)
                    }
                    TabBarOptions.CUSTOM_THREE -> {
                        val customFragmentGraph = navController.navInflater.inflate(R.navigation.navigation_custom_three)
                        navigateToGraph(customFragmentGraph,R.id.customContentFragment, option)
                    }

                    TabBarOptions.SEARCH -> {
                        val searchGraph = navController.navInflater.inflate(R.navigation.search_nav_graph)
                        searchGraph.setStartDestination(R.id.searchFragment)
                        navigateToGraph(searchGraph, R.id.searchFragment, option)
                    }

                    TabBarOptions.NEWS -> {
                        val newsGraph = navController.navInflater.inflate(R.navigation.navigation_news)
                        navigateToGraph(newsGraph, R.id.newsFragment, option)
                    }
                    // The PDF tab inflates its own graph but pops back to newsFragment when
                    // reselected.
                    TabBarOptions.PDF -> {
                        val newsGraph = navController.navInflater.inflate(R.navigation.navigation_pdf)
                        navigateToGraph(newsGraph, R.id.newsFragment, option)
                    }

                    TabBarOptions.VIP -> {
                        val vipGraph = navController.navInflater.inflate(R.navigation.navigation_vip)
                        navigateToGraph(vipGraph, R.id.vipFragment, option)
                    }

                    TabBarOptions.CONCERTS -> {
                        val concertsGraph = navController.navInflater.inflate(R.navigation.navigation_concerts)
                        navigateToGraph(concertsGraph, R.id.concertsFragment, option)
                    }

                    TabBarOptions.VIDEO -> {
                        val videoGraph = navController.navInflater.inflate(R.navigation.navigation_video)
                        navigateToGraph(videoGraph, R.id.videoFragment, option)
                    }

                    TabBarOptions.MIXER -> {
                        val mixerGraph = navController.navInflater.inflate(R.navigation.navigation_mixer)
                        navigateToGraph(mixerGraph, R.id.mixerFragment, option)
                    }
                    TabBarOptions.FOR_ME -> {
                        val forMeGraph = navController.navInflater.inflate(R.navigation.navigation_for_me)
                        forMeGraph.setStartDestination(R.id.forMeFragment)
                        navigateToGraph(forMeGraph, R.id.forMeFragment, option)
                    }


                    else -> {}
                }
            }
        })
    }

    /**
     * Reselecting the current tab with the same graph pops back to its root destination and keeps
     * that destination. For example, NEWS tapped on a news detail returns to newsFragment. A
     * different tab or graph replaces the whole graph, which discards the old back stack, and
     * records the tab.
     */
    private fun navigateToGraph(graph: NavGraph, destinationId: Int, selectedTab: TabBarOptions) {
        val isTabChange = currentTab != selectedTab

        if (navController.graph.id == graph.id && !isTabChange) {
            navController.popBackStack(destinationId, false)
        } else {
            navController.graph = graph
            currentTab = selectedTab
        }
    }

    private fun addDestinationListener() {
        // The tab bar is hidden when the destination label contains "Login", "SignIn" or "SignUp"
        // as a case-sensitive substring. Destinations without a label show it.
        navController.addOnDestinationChangedListener { _, navDestination, _ ->
            if (navDestination.label?.contains("Login") == true
                || navDestination.label?.contains("SignIn") == true
                || navDestination.label?.contains("SignUp") == true
            ) {
                viewBinding.tabBarView.gone()
            } else {
                viewBinding.tabBarView.visible()
            }
        }
    }

    /**
     * Onboarding starts only when it was never shown and items exist. Otherwise auto guest login
     * chooses home and everything else chooses login. For example, a first run with three
     * onboarding items starts at onboarding even when guest login is on.
     */
    private fun applyStartDestination(graph: NavGraph) {
        val autoGuestLogin = BALPlayer.autoGuestLoginEnabled
        val isOnBoardingShowed = BALSharedPreferencesManager.instance.getBoolean("ONBOARDING_SHOWED", false)
        val isEmptyOnBoardingItems = BALPlayer.onboardingItems.isEmpty()
        graph.setStartDestination(if (isOnBoardingShowed || isEmptyOnBoardingItems) {if(autoGuestLogin) R.id.homeFragment else R.id.loginFragment} else R.id.onboardingFragment)
    }

    /**
     * Writes "firstAppSession" = true only when it is not already true, so later launches make no
     * write.
     */
    private fun markFirstAppSession() {
        if (!BALSharedPreferencesManager.instance.getBoolean("firstAppSession", false)) {
            BALSharedPreferencesManager.instance.edit().putBoolean("firstAppSession", true).apply()
        }
    }

    /**
     * The user sync runs in the background and only failure is logged. Any stored payload is
     * cleared before the navigation decision. A logged-in user gets a restored tab, falling back
     * to the visible-fragment guess if that throws. Anyone else has pending deeplinks cleared and
     * sees login.
     */
    private fun initUserSession() {
        markFirstAppSession()
        LoginRepository.instance.setupUserData()
        // Sync user data on startup
        UserSyncManager.syncUserDataIfNeeded { onUserSyncResult(it) }
        val isLoggedIn = BALSharedPreferencesManager.instance.getBoolean("login_all_data_registered", false)
        BALPayloadManager.clearPayload()
        if (isLoggedIn) {
            try {
                restoreNavigationState()
            }catch (e: Exception){
                Timber.e(e, "Failed to restore navigation state")
                restoreTabBasedOnVisibleFragment()
            }
        } else {
            resetPlayerState()
            navigateToLogin()
        }
    }

    /**
     * An empty user_type goes to plain home navigation, while a null one continues here. Wi-Fi or
     * cellular restores the first configured tab, or HOME when none are configured. Any other
     * transport or no active network restores FOR_ME, so offline users land on downloaded content.
     */
    private fun restoreNavigationState() {
        if (BALSharedPreferencesManager.instance.getString("user_type", "")?.isEmpty() == true) {
            initHomeNavigation()
            return
        }
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        val restoredTabOption = capabilities?.let {
            if(it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                viewBinding.tabBarView.applicationTabs.firstOrNull() ?: TabBarOptions.HOME
            }else  TabBarOptions.FOR_ME
        }
        ?: TabBarOptions.FOR_ME


        // Each tab maps to its graph and root destination, matching setupTabBarListener. PDF again
        // uses newsFragment, and unlisted tabs fall back to home.
        val (graphId, destinationId) = when (restoredTabOption) {
            TabBarOptions.HOME -> Pair(R.navigation.bal_nav_graph, R.id.homeFragment)
            TabBarOptions.CUSTOM_ONE -> Pair(R.navigation.navigation_custom_one, R.id.customContentFragment)
            TabBarOptions.CUSTOM_TWO -> Pair(R.navigation.navigation_custom_two, R.id.customContentFragment)
            TabBarOptions.CUSTOM_THREE -> Pair(R.navigation.navigation_custom_three, R.id.customContentFragment)
            TabBarOptions.SEARCH -> Pair(R.navigation.search_nav_graph, R.id.searchFragment)
            TabBarOptions.NEWS -> Pair(R.navigation.navigation_news, R.id.newsFragment)
            TabBarOptions.PDF -> Pair(R.navigation.navigation_pdf, R.id.newsFragment)
            TabBarOptions.VIP -> Pair(R.navigation.navigation_vip, R.id.vipFragment)
            TabBarOptions.CONCERTS -> Pair(R.navigation.navigation_concerts, R.id.concertsFragment)
            TabBarOptions.VIDEO -> Pair(R.navigation.navigation_video, R.id.videoFragment)
            TabBarOptions.MIXER -> Pair(R.navigation.navigation_mixer, R.id.mixerFragment)
            TabBarOptions.FOR_ME -> Pair(R.navigation.navigation_for_me, R.id.forMeFragment)
            else -> Pair(R.navigation.bal_nav_graph, R.id.homeFragment)
        }

        // With auto guest login, applyStartDestination picks the start. Otherwise only HOME,
        // SEARCH and FOR_ME get an explicit start, and the other graphs keep the one declared in
        // their XML.
        navController.graph = navController.navInflater.inflate(graphId).apply {
                if (BALPlayer.autoGuestLoginEnabled) applyStartDestination(this)
                else {
                    when (restoredTabOption) {
                        TabBarOptions.HOME, TabBarOptions.SEARCH, TabBarOptions.FOR_ME -> setStartDestination(destinationId)
                        else -> Unit
                    }
                }
            }
        // Setting currentTab keeps navigateToGraph's tab-change check in step with the tab bar.
        // The timeline is then loaded only if it is still empty.
        currentTab = restoredTabOption
        viewBinding.tabBarView.activate(restoredTabOption, false, true)
        ensurePlaylistLoaded()
    }

    // Home Setup
    private fun initHomeNavigation() {
        // The start destination is overridden only with auto guest login. Otherwise bal_nav_graph
        // keeps its declared start.
        val navHostGraph = navController.navInflater.inflate(R.navigation.bal_nav_graph)
        if (BALPlayer.autoGuestLoginEnabled) {
            applyStartDestination(navHostGraph)
        }
        navController.graph = navHostGraph
        currentTab = TabBarOptions.HOME
        viewBinding.tabBarView.activate(TabBarOptions.HOME, false, true)
        ensurePlaylistLoaded()
    }

    // Auth Setup
    private fun navigateToLogin() {
        // The login graph's start is chosen by the onboarding and guest-login rules in
        // applyStartDestination.
        val graph = navController.navInflater.inflate(R.navigation.navigation_login)
        applyStartDestination(graph)
        navController.graph = graph
    }

    private fun restoreTabBasedOnVisibleFragment() {
        // Delay to ensure fragment is ready
        GlobalScope.launch(Dispatchers.Main) {
            // Tabs are guessed from case-sensitive substrings of the fragment class name, checked
            // in order with the first match winning. For example, a class named
            // ArticleDetailFragment maps to NEWS. No primary fragment, or no match, gives HOME.
            delay(100)
            val visibleFragment = navHostFragment.childFragmentManager.primaryNavigationFragment
            val fragmentName = visibleFragment?.javaClass?.name
            Timber.e("Visible fragment: $fragmentName")
            val restoredTab =
                when {
                    fragmentName?.contains("SettingsEditControlCenterFragment") == true || fragmentName?.contains("ForMeFragment") == true -> TabBarOptions.FOR_ME

                    fragmentName?.contains("CustomOneFragment") == true -> TabBarOptions.CUSTOM_ONE

                    fragmentName?.contains("CustomTwoFragment") == true -> TabBarOptions.CUSTOM_TWO

                    fragmentName?.contains("News") == true || fragmentName?.contains("Article") == true -> TabBarOptions.NEWS

                    fragmentName?.contains("PDF") == true -> TabBarOptions.PDF

                    else -> TabBarOptions.HOME
                }
            viewBinding.tabBarView.onOptionClicked(restoredTab)
        }
    }

    // Tab bar selection
    private fun selectFirstTab() {
        // Delegates to the tab bar, which decides which tab comes first.
        viewBinding.tabBarView.selectTheFirstTab()
    }

    fun selectForMeTab() {
        viewBinding.tabBarView.onOptionClicked(TabBarOptions.FOR_ME)
    }

    private fun selectMixerTab() {
        viewBinding.tabBarView.onOptionClicked(TabBarOptions.MIXER)
    }

    /**
     * Does nothing while user_type is empty. Otherwise the same network rule as
     * restoreNavigationState applies: Wi-Fi or cellular selects the first tab, and anything else,
     * including no network, selects FOR_ME.
     */
    private fun selectTabForConnection() {
        if (BALSharedPreferencesManager.instance.getString("user_type", "")?.isEmpty() == true) {
            return
        }
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

        if (capabilities == null) {
            selectForMeTab()
        }else{
            if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                selectFirstTab()
            }else selectForMeTab()
        }
    }

    /**
     * A null detail still opens the screen, with null id, image and title. Because
     * needsDetailFromServer is true, the detail screen fetches the data itself.
     */
    private fun navigateToNewsDetailFragment(articleDetail: NewsDetailResponseModel?) {
        val articleData = Payload.VideoPayload.News(
            articleDetail?.id,
            articleDetail?.imageUrl,
            articleDetail?.title
        )
        FragmentNavigator.openNewsDetail(this, articleData, true, false)
    }

    /**
     * Reset all play payload data, preventing subsequent calls to handle the same data using onResume().
     */
    private fun resetPlayerState() {
        // Clears the fields that openPendingMedia and openShareDeeplink read, including the share
        // URL.
        BALPlayer.resetAlbum()
        BALPlayer.resetArticle()
        BALPlayer.resetPDF()
        BALPlayer.resetVoucher()
        BALPlayer.resetShareUrl()
        BALPlayer.resetDeeplinkAction()
        BALPlayer.resetAccessLevel()
        BALPlayer.resetOpenLink()
        BALPlayer.resetScreenId()
    }

    private fun ensurePlaylistLoaded() {
        // Screens are fetched only while the view model's timeline is empty, so restoring a tab
        // after recreation does not reload them.
        if (playListViewModel.timeLine.isEmpty()) {
            playListViewModel.getAllScreen()
        }
    }

    /**
     * Public so other screens can open the payment sheet. navigateToPremiumPage also uses it, and
     * every call creates a new sheet fragment.
     */
    fun launchPaymentBottomSheetDialog() {
        val paymentBottomSheet = PaymentSheetDialogFragment()
        BALNavigatorUtils.showBottomSheetDialog(this, paymentBottomSheet)
    }


    /**
     * Loads the promotion vouchers and shows the latest one if it was not shown yet.
     */
    fun launchPromotionVouchers(){
        // The wallet view model is scoped to this activity, and each emission of the vouchers
        // LiveData is handed to showVoucherSheet.
        val voucherModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        voucherModel.launchGetVouchers().observe(this){
            showVoucherSheet(it)
        }
    }

    /**
     * Handles the list of vouchers and shows [VoucherSheetDialogFragment] for the latest one.
     */
    private fun showVoucherSheet(voucherResponse: VoucherResponse?){
        openVoucherSheet(voucherResponse)
    }

    /**
     * A null response or result list shows nothing. The last voucher in the list is treated as the
     * latest and shown only if its id differs from the stored one. Its id is saved before showing,
     * so each voucher appears once. For example, with results [A, B] and "A" stored, B is shown
     * and stored, and the same list again shows nothing.
     */
    private fun openVoucherSheet(voucherResponse: VoucherResponse?) {
        val voucherList = voucherResponse?.results ?: return
        if (voucherList.isNotEmpty()){
            voucherList.lastOrNull()?.let { voucherData ->
                val lastVoucherShowed = BALSharedPreferencesManager.instance.getString("voucher_bottom_sheet_last_shown_voucher", "")
                if (voucherData.id != lastVoucherShowed){
                    BALSharedPreferencesManager.instance.edit().putString("voucher_bottom_sheet_last_shown_voucher", voucherData.id).apply()
                    BALNavigatorUtils.showBottomSheetDialog(this, VoucherSheetDialogFragment().also {
                        it.setVoucher(voucherData)
                    })
                }
            }
        }
    }


    private fun clearPreRollAdsTracker() {
        // The deletion runs on the IO dispatcher, off the main thread, and onDestroy waits for it
        // because the process ends right after.
        runBlocking(Dispatchers.IO) {
            // The DAO call runs inside the IO dispatcher block, and the caller is blocked until it
            // returns.
            PantherDb.getDatabase(this@BALPlayerActivity).adsTrackerDao.deletePreRollAdsTracker()
        }
    }

    /**
     * Stops playback and shows the force update dialog.
     */
    private fun updateForceUpdate(androidConfig: AndroidConfig) {
        // Playback stops only if the player service exists. The dialog's callback is empty, so
        // nothing runs here when it is closed.
        BALPlayerManager.instance.pantherPlayerService?.stop()

        BALDialogUtils.showForceUpdateDialog(this, androidConfig) {}
    }
}

/**
 * Receives the startup sync result from initUserSession. Success is ignored, and failure is only
 * logged as a warning.
 */
private fun onUserSyncResult(success: Boolean) {
    if (!success) {
        Timber.w("UserSyncManager: Failed to sync user data on startup")
    }
}
