/*
 * Loads the timeline screens into shared LiveData and offers one-shot LiveData requests for a news
 * article or a playlist detail, plus a network check. A failed screens load keeps the last list,
 * and timeLine reads as an empty list before any load.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.db.TimeLine
import com.talvafen.panther.sdk.feature.news.entities.NewsDetailResponseModel
import kotlinx.coroutines.launch

/** The timeline's screens and the details opened from them, loaded from the backend. */
class PlayListVM(application: Application) : AndroidViewModel(application) {
    val timeLineLiveData = MutableLiveData<List<TimeLine>>()
    val timeLine: List<TimeLine> get() = timeLineLiveData.value.orEmpty()

    fun getAllScreen() = viewModelScope.launch {
        // Set on the main thread through viewModelScope; a null result keeps the old list, while
        // an empty array replaces it.
        BALEndPoints.get("screens", Array<TimeLine>::class.java)?.let { timeLineLiveData.value = it.toList() }
    }

    fun launchGetNewsDetail(articleId: Int) = liveData { emit(BALEndPoints.get("news/$articleId", NewsDetailResponseModel::class.java)) }

    fun getDetailResponseData(itemId: Int) = liveData { emit(BALEndPoints.get("playlists/$itemId", DetailResponse::class.java)) }

    /** Online, as the player screen counts it: on Wi-Fi or a cellular network. */
    fun isDeviceConnected(): Boolean {
        val connectivityManager = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline, and so does a network
        // that is neither Wi-Fi nor cellular, such as ethernet.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
