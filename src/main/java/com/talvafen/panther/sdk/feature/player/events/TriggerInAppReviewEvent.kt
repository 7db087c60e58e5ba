/*
 * An empty marker event; posting it on the event bus starts an InAppReview request.
 */
package com.talvafen.panther.sdk.feature.player.events

class TriggerInAppReviewEvent
