package com.talvafen.commons.api.pojo.response.timeline

/** A highlight joined with its item, which stands at [indexInParentList] in the timeline's list. */
data class DisplayHighlight(val id: Int, val type: String, val accessLevel: String?, val indexInParentList: Int)
