/*
 * A ViewModel holding the news item being shown, so it survives configuration changes.
 */
package com.talvafen.panther.sdk.feature.news.ui

import androidx.lifecycle.ViewModel
import com.talvafen.panther.sdk.feature.news.entities.NewsDetailResponseModel

class NewsViewModel : ViewModel() {
    /** The news item the news screen shows now. */
    var currentNewsDisplaying: NewsDetailResponseModel? = null
}
