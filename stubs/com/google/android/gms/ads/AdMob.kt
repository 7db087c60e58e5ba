// Stand-in for Google's AdMob SDK (play-services-ads), only the members the app calls: Maven
// Central serves 25.5.0 without its play-services-ads-api, and 19.0.1 has no app-open ads. No ad
// service can be reached here, so every load reports that no ad was filled.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class FullScreenContentCallback {
    /**
     * Only the dismissal hook exists here; AdMob's class has more.
     */
    open fun onAdDismissedFullScreenContent() {}
}
