/*
 * Sets up logging, preferences and the CMP controller at process start, then counts started
 * activities to tell when the app as a whole enters or leaves the foreground, posting an
 * AppStateEvent on the default EventBus at each change.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cmp.CmpController
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.commons.utils.AppState
import com.talvafen.panther.sdk.commons.utils.AppStateEvent
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/** Sets up what the app needs at start, and posts AppStateEvent as the app comes and goes. */
open class BALPlayerApplication : Application() {
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // A tree is planted only when none exists, so a tree planted earlier doesn't get a
        // duplicate and log lines aren't printed twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        // init comes first so that everything after it can read
        // BALSharedPreferencesManager.instance.
        BALSharedPreferencesManager.init(this)
        CmpController(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Only the step from 0 to 1 posts FOREGROUND; when one activity opens another, the
                // new one starts before the old one stops, so the count never reaches zero in
                // between.
                if (startedActivities++ == 0) EventBus.getDefault().post(AppStateEvent(AppState.FOREGROUND))
            }

            override fun onActivityStopped(activity: Activity) {
                // Reaching zero posts BACKGROUND: with one visible activity, pressing home drops
                // the count from 1 to 0.
                if (--startedActivities == 0) EventBus.getDefault().post(AppStateEvent(AppState.BACKGROUND))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        /**
         * Holds the activity passed to setBalPlayerActivity; null clears it.
         */
        private var balPlayerActivity: Activity? = null

        fun setBalPlayerActivity(activity: Activity?) {
            balPlayerActivity = activity
        }
    }
}
