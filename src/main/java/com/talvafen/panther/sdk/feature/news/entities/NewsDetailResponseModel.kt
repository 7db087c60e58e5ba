/*
 * Holds a news item's id, image and title, each optional.
 */
package com.talvafen.panther.sdk.feature.news.entities

data class NewsDetailResponseModel(val id: Int? = null, val imageUrl: String? = null, val title: String? = null)
