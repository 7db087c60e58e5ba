/*
 * The two visibility states of the whole app, and the event that carries one.
 */
package com.talvafen.panther.sdk.commons.utils

enum class AppState { FOREGROUND, BACKGROUND }

data class AppStateEvent(val state: AppState)
