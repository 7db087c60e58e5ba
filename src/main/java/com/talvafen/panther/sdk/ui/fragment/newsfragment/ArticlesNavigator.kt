/*
 * Sends an article the app already holds to the news detail screen and tells the screen not to
 * fetch it from the server.
 */
package com.talvafen.panther.sdk.ui.fragment.newsfragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.talvafen.commons.db.Article
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.ui.fragment.FragmentNavigator

object ArticlesNavigator {
    /** Opens an article the app already holds in the news detail screen. */
    fun openArticle(article: Article, activity: FragmentActivity, type: String, isArticleContest: Boolean = false) =
        FragmentNavigator.navigate(activity, R.id.action_to_newsDetailFragment, Bundle().apply {
            // Uses the same "id" and "needsDetailFromServer" keys as
            // FragmentNavigator.openNewsDetail, so both routes reach one screen.
            putInt("id", article.id)
            putString("type", type)
            putBoolean("isArticleContest", isArticleContest)
            putBoolean("needsDetailFromServer", false)
        })
}
