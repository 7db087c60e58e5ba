/*
 * Lists the destinations that can wait until home as a sealed hierarchy, so a when over Payload
 * can cover every case. None and CreateMixPayload carry no data, and the rest hold the ids or
 * items their screen needs.
 */
package com.talvafen.commons.utils

import com.talvafen.commons.db.Article

/** What to open for the user once they reach home. */
sealed class Payload {
    object None : Payload()

    data class ArticleIdPayload(val articleId: Int, val articleType: ArticleType) : Payload()

    data class ArticlePayload(val article: Article, val articleType: String, val isArticleContest: Boolean) : Payload()

    /**
     * needsDetailFromServer tells whether News holds enough to show or must be fetched first; all
     * of News's fields may be null.
     */
    data class VideoPayload(val newsData: News, val needsDetailFromServer: Boolean, val isVideoFragment: Boolean) : Payload() {
        data class News(val id: Int?, val imageUrl: String?, val title: String?)
    }

    data class MediaContentPayload(val itemId: Int) : Payload()

    data class AnswerQuestionPayload(val questionId: Int) : Payload()

    object CreateMixPayload : Payload()

    enum class ArticleType { NEWS, PDF }
}
