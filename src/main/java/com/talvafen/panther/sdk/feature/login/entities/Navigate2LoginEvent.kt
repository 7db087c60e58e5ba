/*
 * An event asking for the login screen, carrying the reason for it.
 */
package com.talvafen.panther.sdk.feature.login.entities

data class Navigate2LoginEvent(val type: LoginRedirectType)
