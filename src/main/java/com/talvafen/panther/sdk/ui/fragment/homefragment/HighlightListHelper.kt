/*
 * Matches each highlight to the timeline playlist with the same id and keeps that playlist's
 * access level and position.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

import android.content.Context
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Highlight
import com.talvafen.commons.db.TimeLine

object HighlightListHelper {
    /** Joins each highlight with its playlist in [timeLine]; one whose playlist isn't there is left out. */
    fun sortHighlights(context: Context, highlights: List<Highlight>, timeLine: TimeLine) = highlights.mapNotNull { highlight ->
        val index = timeLine.playlists.indexOfFirst { it.id == highlight.id }
        // Output keeps the highlights' order; the index points back into timeLine.playlists for
        // HighlightClickHelper.
        if (index < 0) null else DisplayHighlight(highlight.id, highlight.type, timeLine.playlists[index].accessLevel, index)
    }
}
