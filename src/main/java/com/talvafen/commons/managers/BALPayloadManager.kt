/*
 * Keeps one pending payload and a premium flag in process memory; clearPayload resets both
 * together.
 */
package com.talvafen.commons.managers

import com.talvafen.commons.utils.Payload

/** What to open once the user reaches home, and whether that needs premium first. */
object BALPayloadManager {
    var payloadData: Payload = Payload.None
    var isRequirePremium = false

    fun clearPayload() {
        payloadData = Payload.None
        isRequirePremium = false
    }
}
