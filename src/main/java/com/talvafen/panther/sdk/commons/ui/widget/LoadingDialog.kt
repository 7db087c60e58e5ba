/*
 * A progress dialog showing only a spinner, which back presses and outside taps can't dismiss.
 */
package com.talvafen.panther.sdk.commons.ui.widget

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
