/*
 * An event that names a timeline screen by its numeric id.
 */
package com.talvafen.panther.sdk.feature.home.model

data class SelectScreenEvent(val screenId: Int)
