/*
 * Turns a clicked highlight into navigation to the album detail screen for the playlist it points
 * at.
 */
package com.talvafen.panther.sdk.helpers

import androidx.fragment.app.FragmentActivity
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.db.Album
import com.talvafen.commons.db.TimeLine
import com.talvafen.panther.sdk.ui.fragment.FragmentNavigator

object HighlightClickHelper {
    /** Opens the playlist behind [highlightModel], at [trackId] when one is given. */
    fun onHighlightClick(
        highlightModel: DisplayHighlight, activity: FragmentActivity, timeLine: TimeLine, trackId: Int = 0, redirectAction: String?
    ) {
        // indexInParentList comes from HighlightListHelper's search of timeLine.playlists, so pass
        // that same timeline here.
        val album = Album.convertFromPlaylist(timeLine.playlists[highlightModel.indexInParentList])
        FragmentNavigator.openDetailScreen(activity, album, trackId, redirectAction)
    }
}
