/*
 * Describes a timeline section by its type and ad placement id, both empty by default.
 */
package com.talvafen.commons.api.pojo.response.timeline

data class Section(val type: String = "", val adsPlacementId: String = "")
