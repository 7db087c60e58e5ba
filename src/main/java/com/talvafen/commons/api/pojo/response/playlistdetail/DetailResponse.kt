/*
 * Holds a playlist detail's id and title, defaulting to zero and empty.
 */
package com.talvafen.commons.api.pojo.response.playlistdetail

data class DetailResponse(val id: Int = 0, val title: String = "")
