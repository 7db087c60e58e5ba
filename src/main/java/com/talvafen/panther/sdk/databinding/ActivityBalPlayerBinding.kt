/*
 * Inflates activity_bal_player and looks up its fragment container and tab bar by id; the !! makes
 * a layout missing either view throw a NullPointerException at once.
 */
package com.talvafen.panther.sdk.databinding

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.ui.widget.BALTabBarView

/** The views of activity_bal_player.xml, as view binding would give them. */
class ActivityBalPlayerBinding private constructor(
    val root: ConstraintLayout,
    val balMainContainer: FragmentContainerView,
    val tabBarView: BALTabBarView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBalPlayerBinding {
            // Inflated with no parent, so the caller must hand root to setContentView itself.
            val root = inflater.inflate(R.layout.activity_bal_player, null, false) as ConstraintLayout
            return ActivityBalPlayerBinding(root, root.findViewById(R.id.balMainContainer)!!, root.findViewById(R.id.tabBarView)!!)
        }
    }
}
