/*
 * Adds navigation helpers that log the IllegalArgumentException thrown when the current
 * destination has no such action, instead of letting it crash.
 */
package com.talvafen.panther.sdk.extensions

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import timber.log.Timber

/**
 * Unpacks the NavDirections into action id and arguments for the overload below.
 */
fun NavController.safeNavigate(directions: NavDirections) = safeNavigate(directions.actionId, directions.arguments)

/** Navigates, or logs when [actionId] is unknown from the current destination instead of crashing. */
fun NavController.safeNavigate(actionId: Int, args: Bundle?) {
    try {
        navigate(actionId, args)
    } catch (e: IllegalArgumentException) {
        Timber.w(e, "Can't navigate from ${currentDestination?.label}")
    }
}
