/*
 * One shared repository, reachable only through instance, that copies the saved user token into
 * BALEndPoints.
 */
package com.talvafen.panther.sdk.feature.login.rest

import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.commons.managers.BALSharedPreferencesManager

class LoginRepository private constructor() {
    /** Hands the saved user's token on to the API client. */
    fun setupUserData() {
        // A missing token becomes empty, and an empty token keeps get from sending an
        // Authorization header.
        BALEndPoints.userToken = BALSharedPreferencesManager.instance.getString("user_token", "") ?: ""
    }

    companion object {
        val instance = LoginRepository()
    }
}
