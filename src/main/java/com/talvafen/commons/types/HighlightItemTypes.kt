/*
 * Pairs each highlight item kind with its lowercase type string.
 */
package com.talvafen.commons.types

enum class HighlightItemTypes(val type: String) { PLAYLIST("playlist"), ARTICLE("article") }
