/*
 * Shows a bottom sheet through the activity's fragment manager, tagged with the sheet's simple
 * class name.
 */
package com.talvafen.panther.sdk.commons.utils

import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

object BALNavigatorUtils {
    fun showBottomSheetDialog(activity: FragmentActivity, sheet: BottomSheetDialogFragment) =
        sheet.show(activity.supportFragmentManager, sheet.javaClass.simpleName)
}
