/*
 * Serializable, so arrays of it can travel in a navigation Bundle.
 */
package com.talvafen.panther.sdk.feature.mixer.model

import java.io.Serializable

data class PlaylistMixItem(val playlistId: Int) : Serializable
