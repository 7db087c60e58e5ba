/*
 * Opens a URL in whatever app handles ACTION_VIEW; when none does, the failure is logged and
 * swallowed.
 */
package com.talvafen.commons.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

object BALLinkUtils {
    fun openExternalLink(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No app opens $url")
        }
    }
}
