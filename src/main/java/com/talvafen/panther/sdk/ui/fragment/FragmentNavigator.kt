/*
 * Builds argument bundles for the news and album detail screens and passes them to navigate.
 * navigate finds the navigation controller of the balMainContainer host in the given activity and
 * navigates with safeNavigate.
 */
package com.talvafen.panther.sdk.ui.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import com.talvafen.commons.db.Album
import com.talvafen.commons.utils.Payload
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.extensions.safeNavigate

/** Opens detail screens in the player screen's navigation. */
object FragmentNavigator {
    fun openNewsDetail(activity: FragmentActivity, news: Payload.VideoPayload.News, needsDetailFromServer: Boolean, isVideoFragment: Boolean) =
        navigate(activity, R.id.action_to_newsDetailFragment, Bundle().apply {
            // A news item without an id puts no "id" key at all.
            news.id?.let { putInt("id", it) }
            putString("title", news.title)
            putString("imageUrl", news.imageUrl)
            putBoolean("needsDetailFromServer", needsDetailFromServer)
            putBoolean("isVideoFragment", isVideoFragment)
        })

    fun openDetailScreen(activity: FragmentActivity, album: Album, trackId: Int = 0, redirectAction: String? = null) =
        navigate(activity, R.id.action_to_albumDetailFragment, Bundle().apply {
            putInt("albumId", album.id)
            putInt("trackId", trackId)
            putString("redirectAction", redirectAction)
        })

    /**
     * findNavController throws when the activity has no navigation host with that id, so call this
     * only from the player screen.
     */
    fun navigate(activity: FragmentActivity, actionId: Int, args: Bundle) =
        Navigation.findNavController(activity, R.id.balMainContainer).safeNavigate(actionId, args)
}
