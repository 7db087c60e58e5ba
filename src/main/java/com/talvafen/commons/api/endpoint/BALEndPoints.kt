/*
 * Performs GET calls against a configured backend and parses the JSON replies with Gson.
 * setupEndpoint must run before get, because the base URL and key start empty; once userToken is
 * set, a bearer header is added too. A 401 posts a session-expired login event on the default
 * EventBus, and every other failure, thrown or returned, becomes null.
 */
package com.talvafen.commons.api.endpoint

import com.google.gson.Gson
import com.talvafen.panther.sdk.feature.login.entities.LoginRedirectType
import com.talvafen.panther.sdk.feature.login.entities.Navigate2LoginEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL

/**
 * The client of the app's backend API. Base URL and key come from [setupEndpoint]; a refused key
 * ends the user's session.
 */
object BALEndPoints {
    /**
     * Readable everywhere, but only setupEndpoint changes it.
     */
    var baseUrl = ""
        private set
    private var apiKey = ""

    /** The signed-in user's token, sent with every call once set. */
    var userToken = ""

    fun setupEndpoint(url: String, key: String) {
        // Trimming trailing slashes keeps the join in get from doubling them: a base of
        // "host/api/" becomes "host/api", so the path "user" gives "host/api/user".
        baseUrl = url.trimEnd('/')
        apiKey = key
    }

    /** GETs [path] and reads its JSON as [type]; null when the call fails. */
    suspend fun <T> get(path: String, type: Class<T>): T? = withContext(Dispatchers.IO) {
        try {
            // The path is appended as it is, so callers must encode any query values themselves,
            // as DeeplinkManager does.
            val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
            connection.setRequestProperty("X-Api-Key", apiKey)
            if (userToken.isNotEmpty()) connection.setRequestProperty("Authorization", "Bearer $userToken")
            // Reading responseCode sends the request; only 200 is parsed, and redirects or other
            // codes yield null.
            when (connection.responseCode) {
                HttpURLConnection.HTTP_OK -> connection.inputStream.reader().use { Gson().fromJson(it, type) }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    // Besides returning null, the 401 tells any EventBus subscriber to take the
                    // user back to login.
                    EventBus.getDefault().post(Navigate2LoginEvent(LoginRedirectType.SESSION_EXPIRED))
                    null
                }
                else -> null
            }
        } catch (e: Exception) {
            Timber.e(e, "GET $path failed")
            null
        }
    }
}
