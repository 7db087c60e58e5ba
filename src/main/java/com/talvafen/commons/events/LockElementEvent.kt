package com.talvafen.commons.events

import com.talvafen.commons.utils.Payload

/** An item the user can't open yet; [payload] opens it once the user may. */
data class LockElementEvent(
    val paymentAllowed: Boolean,
    val itemType: String,
    val userType: String?,
    val accessLevel: String?,
    val showLockDialog: Boolean,
    val payload: Payload
)
