/*
 * Reads device-level settings: it applies the stored night mode to the whole app and looks up the
 * system status bar height.
 */
package com.talvafen.commons.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.talvafen.commons.managers.BALSharedPreferencesManager

object BALDeviceUtils {
    /** Applies the saved "theme_mode" (an AppCompatDelegate night mode); the system's by default. */
    fun setThemeMode(context: Context) = AppCompatDelegate.setDefaultNightMode(
        BALSharedPreferencesManager.instance.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    )

    fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // When the platform has no such dimen, getIdentifier returns 0 and the height falls back
        // to 0 pixels.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
