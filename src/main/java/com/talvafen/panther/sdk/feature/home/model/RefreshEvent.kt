/*
 * An event class with no data; its type alone carries the meaning.
 */
package com.talvafen.panther.sdk.feature.home.model

class RefreshEvent
