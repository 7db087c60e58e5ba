/*
 * Why the user is sent to login: a logout or an expired session.
 */
package com.talvafen.panther.sdk.feature.login.entities

enum class LoginRedirectType { LOGOUT, SESSION_EXPIRED }
