/*
 * Shares the hosting activity, its navigation controller, the playing player and any open sliding
 * panel through one app-wide instance. The host calls onCreate first, which also takes a share URL
 * from the launching intent, and onDestroy last, which drops the activity and controller
 * references. Removing the panel needs the activity to still be set: without it the panel field is
 * cleared but nothing leaves the fragment manager. Back presses go through onBackPressed so an
 * open panel closes before anything else.
 */
package com.talvafen.panther.sdk.feature.player.manager

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.google.android.exoplayer2.Player
import com.talvafen.panther.sdk.BALPlayer

/** Ties the player to the screen that hosts it. */
class BALPlayerManager private constructor() {
    /** The player while one plays. */
    var pantherPlayerService: Player? = null

    /** The player's sliding panel while it is open over the screen. */
    var slidingFragment: Fragment? = null
    private var activity: FragmentActivity? = null
    private var navController: NavController? = null

    fun onCreate(activity: FragmentActivity, navController: NavController) {
        this.activity = activity
        this.navController = navController
        onNewIntentReceived(activity.intent)
    }

    fun updateNavController(navController: NavController) {
        this.navController = navController
    }

    /** Takes a VIEW intent's URL as the share URL to open, once. */
    fun onNewIntentReceived(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        intent.data?.let { BALPlayer.shareUrl = it.toString() }
        // Clearing the data stops a second call with the same intent object from taking the URL
        // again.
        intent.data = null
    }

    /** Back closes the sliding panel first; only without one does [onNotHandled] run. */
    fun onBackPressed(onNotHandled: () -> Unit) {
        if (slidingFragment != null) removeSlidingFragment() else onNotHandled()
    }

    fun removeSlidingFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        slidingFragment?.let { activity?.supportFragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss() }
        slidingFragment = null
    }

    fun onDestroy() {
        activity = null
        navController = null
    }

    companion object {
        val instance = BALPlayerManager()
    }
}
