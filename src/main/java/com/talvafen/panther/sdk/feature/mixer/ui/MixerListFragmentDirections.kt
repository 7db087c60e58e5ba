/*
 * Builds the NavDirections that open the add-playlist-to-mix screen, putting the mix name, edit
 * mode, playlists and mix id into a Bundle under fixed keys.
 */
package com.talvafen.panther.sdk.feature.mixer.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.mixer.model.PlaylistMixItem

/** The actions from the mixer list, as Safe Args would write them. */
class MixerListFragmentDirections private constructor() {
    private class ActionToAddNewPlaylistToMixFragment(
        val mixName: String, val isEditMode: Boolean, val playlists: Array<PlaylistMixItem>, val mixId: Int
    ) : NavDirections {
        /**
         * navigate throws when the current destination lacks this action, which safeNavigate
         * catches and logs.
         */
        override fun getActionId() = R.id.action_to_addNewPlaylistToMixFragment

        override fun getArguments() = Bundle().apply {
            putString("mixName", mixName)
            putBoolean("isEditMode", isEditMode)
            // The array is stored whole as a Serializable, which PlaylistMixItem being
            // Serializable allows; the receiving side must read it back as that array.
            putSerializable("playlists", playlists)
            putInt("mixId", mixId)
        }
    }

    companion object {
        fun actionToAddNewPlaylistToMixFragment(
            mixName: String, isEditMode: Boolean, playlists: Array<PlaylistMixItem>, mixId: Int
        ): NavDirections = ActionToAddNewPlaylistToMixFragment(mixName, isEditMode, playlists, mixId)
    }
}
