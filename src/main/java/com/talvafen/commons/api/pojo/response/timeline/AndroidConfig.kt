package com.talvafen.commons.api.pojo.response.timeline

/** The app's config: versions below [minVersionCode] must update from [storeUrl]. */
data class AndroidConfig(val minVersionCode: Long = 0, val storeUrl: String = "")
