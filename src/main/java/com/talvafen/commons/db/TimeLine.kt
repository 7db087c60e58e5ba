/*
 * Models one timeline screen and the playlist and article rows it lists. Every field has a
 * default, so an instance can be built with nothing given, and only articles may be null instead
 * of empty.
 */
package com.talvafen.commons.db

import com.talvafen.commons.api.pojo.response.timeline.Section

/** One screen of the app's timeline: its sections and the playlists and articles they show. */
data class TimeLine(
    val id: Int = 0,
    val sections: List<Section> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val articles: List<Article>? = null
)

/**
 * mode and accessLevel are optional strings, null when absent.
 */
data class Playlist(val id: Int = 0, val title: String = "", val mode: String? = null, val accessLevel: String? = null)

data class Article(val id: Int = 0, val title: String = "", val imageUrl: String? = null, val accessLevel: String? = null)
