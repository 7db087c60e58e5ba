/*
 * Stores when the app went to the background and later decides from that time whether app-start
 * ads are due.
 */
package com.talvafen.panther.sdk.managers

import com.talvafen.commons.managers.BALSharedPreferencesManager

/** App-start ads show when the app comes back after at least [APP_START_ADS_INTERVAL_MS] away. */
object AppStartManager {
    private const val APP_START_ADS_INTERVAL_MS = 30 * 60 * 1000L
    private const val ENTER_BACKGROUND_DATE = "enter_background_date"

    fun saveEnterBackgroundDate() =
        BALSharedPreferencesManager.instance.edit().putLong(ENTER_BACKGROUND_DATE, System.currentTimeMillis()).apply()

    fun shouldShowAdsForAppStartBackground(): Boolean {
        val date = BALSharedPreferencesManager.instance.getLong(ENTER_BACKGROUND_DATE, 0)
        // A stored 0 means no date, so no ads; 30 minutes is 1,800,000 ms, so leaving 31 minutes
        // ago shows ads and 29 minutes ago doesn't.
        return date > 0 && System.currentTimeMillis() - date >= APP_START_ADS_INTERVAL_MS
    }
}
