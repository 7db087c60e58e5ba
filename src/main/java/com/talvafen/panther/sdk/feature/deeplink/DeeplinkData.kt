/*
 * Describes what a share URL opens; every field is optional and null by default.
 */
package com.talvafen.panther.sdk.feature.deeplink

data class DeeplinkData(
    val playlistId: Int? = null,
    val trackId: Int? = null,
    val articleId: Int? = null,
    val pdfId: Int? = null,
    val action: String? = null,
    val accessLevel: String? = null,
    val screenId: String? = null
)
