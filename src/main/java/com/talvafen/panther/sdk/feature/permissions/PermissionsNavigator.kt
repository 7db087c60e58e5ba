/*
 * Maps a request kind to a runtime permission and requests it when it isn't granted, using the
 * kind's ordinal as request code.
 */
package com.talvafen.panther.sdk.feature.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talvafen.commons.utils.BALPermissionsConstants.RequestTypes

object PermissionsNavigator {
    /** Asks for the permission behind [type] when the system needs it and it isn't granted yet. */
    fun launchPermissions(activity: Activity, type: RequestTypes) {
        val permission = when (type) {
            // Before API 33 notifications need no runtime grant, so the function returns without
            // asking.
            RequestTypes.REQUEST_NOTIFICATION -> if (Build.VERSION.SDK_INT >= 33) Manifest.permission.POST_NOTIFICATIONS else return
        }
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // REQUEST_NOTIFICATION has ordinal 0, so onRequestPermissionsResult receives
            // requestCode 0 for it.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), type.ordinal)
        }
    }
}
