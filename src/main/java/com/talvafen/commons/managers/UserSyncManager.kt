/*
 * Refreshes the stored user type by fetching the user through BALEndPoints in a main-thread
 * coroutine and saving that field to preferences.
 */
package com.talvafen.commons.managers

import com.google.gson.JsonObject
import com.talvafen.commons.api.endpoint.BALEndPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserSyncManager {
    /** For a signed-in user, refreshes the saved user type from the backend and reports success. */
    fun syncUserDataIfNeeded(onResult: (Boolean) -> Unit) {
        val prefs = BALSharedPreferencesManager.instance
        // Without the registration flag nothing runs and onResult is never called.
        if (!prefs.getBoolean("login_all_data_registered", false)) return
        CoroutineScope(Dispatchers.Main).launch {
            val user = BALEndPoints.get("user", JsonObject::class.java)
            user?.get("user_type")?.let { prefs.edit().putString("user_type", it.asString).apply() }
            // True only means a response arrived; a reply with no user_type still reports success
            // and changes nothing.
            onResult(user != null)
        }
    }
}
