/*
 * Resolves a share URL through the backend's deeplink endpoint in a main-thread coroutine; the
 * request itself runs on IO inside get.
 */
package com.talvafen.panther.sdk.feature.deeplink

import com.talvafen.commons.api.endpoint.BALEndPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder

object DeeplinkManager {
    /** Asks the backend what a share URL opens; hands on null when it can't tell. */
    fun getDeeplinkData(url: String, onResult: (DeeplinkData?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            // The URL is encoded as one query value, so its own "?" and "&" don't split the
            // request; onResult runs on the main thread.
            onResult(BALEndPoints.get("deeplink?url=${URLEncoder.encode(url, "UTF-8")}", DeeplinkData::class.java))
        }
    }
}
