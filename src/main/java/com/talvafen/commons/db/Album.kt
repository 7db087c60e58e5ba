/*
 * Builds albums from either a playlist detail response or a timeline playlist, copying only the id
 * and title.
 */
package com.talvafen.commons.db

import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse

data class Album(val id: Int, val title: String) {
    companion object {
        fun convertFromDetailResponse(detail: DetailResponse) = Album(detail.id, detail.title)

        fun convertFromPlaylist(playlist: Playlist) = Album(playlist.id, playlist.title)
    }
}
