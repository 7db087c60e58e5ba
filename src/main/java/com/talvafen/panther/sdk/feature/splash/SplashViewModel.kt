/*
 * Loads the backend config and, when its minimum version code is above this install's version
 * code, hands the config to the caller's callback. A null config ends the check without calling
 * back.
 */
package com.talvafen.panther.sdk.feature.splash

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.api.pojo.response.timeline.AndroidConfig
import kotlinx.coroutines.launch

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    /** Loads the app's config and hands it on when this version is below its minimum. */
    fun checkConfigOnForeground(onForceUpdate: (AndroidConfig) -> Unit) = viewModelScope.launch {
        val config = BALEndPoints.get("config", AndroidConfig::class.java) ?: return@launch
        val app = getApplication<Application>()
        // Strictly greater: a minimum of 2 forces version 1 to update, but not version 2.
        if (config.minVersionCode > PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))) {
            onForceUpdate(config)
        }
    }
}
