/*
 * Keeps at most one preloaded app-open ad. Showing an ad uses it up, and the next load starts once
 * it is dismissed; backgrounding starts a load when no ad is held. Loads use the application
 * context saved by the first show call, so nothing can load before showAppOpenAd has run once.
 */
package com.talvafen.panther.sdk.feature.ads.provider.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import timber.log.Timber

/** AdMob's app-open ad: one is loaded ahead and shown when the app starts or comes back. */
object AdMobManager {
    /** Set by the app that embeds this SDK; without it no ad loads. */
    var appOpenAdUnitId = ""
    private var appOpenAd: AppOpenAd? = null
    private var context: Context? = null

    /** Shows the loaded ad, then runs [onDone]; without one, runs it at once and loads the next. */
    fun showAppOpenAd(activity: Activity, onDone: () -> Unit) {
        context = activity.applicationContext
        val ad = appOpenAd ?: return onDone().also { loadAppOpenAd() }
        // The ad is cleared before it is shown, so the same ad is never shown twice.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onDone().also { loadAppOpenAd() }
        }
        ad.show(activity)
    }

    /**
     * Shows a ready ad when the app comes back, with nothing to do afterwards.
     */
    fun onAppForegrounded(activity: Activity) = showAppOpenAd(activity) {}

    fun onAppBackgrounded() {
        if (appOpenAd == null) loadAppOpenAd()
    }

    private fun loadAppOpenAd() {
        // context stays null until showAppOpenAd has been called, and loading is skipped until
        // then.
        val context = context ?: return
        if (appOpenAdUnitId.isEmpty()) return
        AppOpenAd.load(context, appOpenAdUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) = Timber.d("AdMob: no app-open ad: ${error.message}")
        })
    }
}
