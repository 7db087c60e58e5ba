/*
 * An empty event; the player screen opens any pending payload when it arrives.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

class Navigate2HomeEvent
