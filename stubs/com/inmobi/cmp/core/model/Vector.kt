// Stand-in for the InMobi consent SDK's bit vector (see ChoiceCmp): the ids that are set.
package com.inmobi.cmp.core.model

data class Vector(val ids: MutableSet<Int> = mutableSetOf())
