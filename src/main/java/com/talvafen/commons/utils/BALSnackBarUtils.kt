/*
 * Shows a long snackbar on the activity's content view, which must exist or the !! throws.
 */
package com.talvafen.commons.utils

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

object BALSnackBarUtils {
    fun show(activity: Activity, message: String) =
        Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG).show()
}
