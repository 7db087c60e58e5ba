/*
 * Holds one timeline highlight's title, type, id, image and subtitle.
 */
package com.talvafen.commons.api.pojo.response.timeline

data class Highlight(val title: String, val type: String, val id: Int, val imageUrl: String, val subtitle: String)
