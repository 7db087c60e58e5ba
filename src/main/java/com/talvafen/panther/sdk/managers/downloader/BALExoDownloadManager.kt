/*
 * Reads ExoPlayer's download index to answer whether one track, or a whole album, is fully
 * downloaded. One lazily made instance wraps the index, built from the application context so no
 * activity is held. Album checks scan every stored download.
 */
package com.talvafen.panther.sdk.managers.downloader

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download

/**
 * The downloads kept for offline play, in ExoPlayer's download index: a track's download id is
 * its track id, and its request data holds its album id.
 */
class BALExoDownloadManager private constructor(context: Context) {
    private val downloadIndex = DefaultDownloadIndex(StandaloneDatabaseProvider(context))

    fun hasTrackDownloaded(trackId: Int) = downloadIndex.getDownload(trackId.toString())?.state == Download.STATE_COMPLETED

    /** True when the album has downloads and all of them are complete. */
    fun isAlbumInOfflineMode(albumId: Int): Boolean {
        val states = mutableListOf<Int>()
        downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) {
                val download = cursor.download
                // Request data is decoded as UTF-8, so a track of album 10 must store the bytes of
                // "10".
                if (String(download.request.data) == albumId.toString()) states += download.state
            }
        }
        // An album with no downloads is not offline, and one complete plus one queued download
        // also gives false.
        return states.isNotEmpty() && states.all { it == Download.STATE_COMPLETED }
    }

    companion object {
        private var manager: BALExoDownloadManager? = null

        fun instance(context: Context) = manager ?: BALExoDownloadManager(context.applicationContext).also { manager = it }
    }
}
