/*
 * Builds a row of equal-width text tabs from the tab list saved as JSON and tracks which one is
 * selected. Every click goes through activate, which calls the registered listener first and
 * updates the selection afterwards. The tabs are read once at construction, so tabs saved later
 * show only in a new view.
 */
package com.talvafen.panther.sdk.commons.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.commons.entities.TabBarOptions

/** The tab bar: one button for each of the tabs saved as "application_tabs". */
class BALTabBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnTabBarItemClickListener {
        fun onTabBarItemClick(option: TabBarOptions)
    }

    /**
     * When nothing is saved, Gson returns null for the null string, so the list falls back to
     * empty and the bar gets no buttons.
     */
    val applicationTabs: List<TabBarOptions> = Gson().fromJson(
        BALSharedPreferencesManager.instance.getString("application_tabs", null), Array<TabBarOptions>::class.java
    )?.toList().orEmpty()
    var currentSelectedTab = TabBarOptions.NONE
        private set
    private var listener: OnTabBarItemClickListener? = null

    init {
        // Selected children take blue text and all others dark grey; the empty state set matches
        // any state, so it has to come last.
        val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(Color.BLUE, Color.DKGRAY))
        for (option in applicationTabs) {
            addView(TextView(context).apply {
                text = option.name
                tag = option
                // The option is kept as the tag so activate can find the matching button by
                // comparison.
                gravity = Gravity.CENTER
                setTextColor(colors)
                setOnClickListener { onOptionClicked(option) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setOnTabBarItemClickListener(listener: OnTabBarItemClickListener) {
        this.listener = listener
    }

    fun onOptionClicked(option: TabBarOptions) = activate(option, true, true)

    /**
     * With no saved tabs this activates HOME, which then has no button but still reaches the
     * listener.
     */
    fun selectTheFirstTab() = onOptionClicked(applicationTabs.firstOrNull() ?: TabBarOptions.HOME)

    /**
     * Tells the listener about [option] when [notify], before it is marked: the listener still sees
     * the tab selected before. Marks it as the selected tab when [select].
     */
    fun activate(option: TabBarOptions, notify: Boolean, select: Boolean) {
        if (notify) listener?.onTabBarItemClick(option)
        if (select) {
            currentSelectedTab = option
            // Buttons whose tag equals option become selected and every other button is cleared.
            for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i).tag == option
        }
    }
}
