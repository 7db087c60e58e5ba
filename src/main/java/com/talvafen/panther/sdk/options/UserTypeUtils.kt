/*
 * Ranks access levels to decide whether a user type opens an item.
 */
package com.talvafen.panther.sdk.options

object UserTypeUtils {
    /** Access levels from open to closed. A user type opens its own level and those before it. */
    private val levels = listOf("free", "registered", "premium")

    /** The level of an access level or user type; anything unknown counts as free. */
    fun mapItemType(accessLevel: String) = levels.firstOrNull { it == accessLevel.lowercase() } ?: levels[0]

    /**
     * A registered user opens free and registered items but not premium; null or unknown values
     * rank as free, and case is ignored.
     */
    fun isItemUnlocked(userType: String?, accessLevel: String?) =
        levels.indexOf(mapItemType(accessLevel ?: "")) <= levels.indexOf(mapItemType(userType ?: ""))
}
