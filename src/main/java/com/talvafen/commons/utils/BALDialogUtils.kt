/*
 * Shows a blocking update prompt whose only button opens the store link taken from AndroidConfig.
 */
package com.talvafen.commons.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.talvafen.commons.R
import com.talvafen.commons.api.pojo.response.timeline.AndroidConfig

object BALDialogUtils {
    /** A dialog that can't be dismissed and leads to the store page of [config]. */
    fun showForceUpdateDialog(activity: Activity, config: AndroidConfig, onUpdate: () -> Unit) {
        // With setCancelable(false) and no other button, the user can leave this dialog only by
        // updating.
        AlertDialog.Builder(activity)
            .setMessage(R.string.force_update_message)
            .setCancelable(false)
            .setPositiveButton(R.string.update) { _, _ ->
                BALLinkUtils.openExternalLink(activity, config.storeUrl)
                // onUpdate runs after the launch attempt, even when no app could open the link,
                // because openExternalLink only logs that case.
                onUpdate()
            }
            .show()
    }
}
