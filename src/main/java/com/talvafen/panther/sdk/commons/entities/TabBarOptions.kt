/*
 * Lists every tab the tab bar can show, plus NONE for no selection.
 */
package com.talvafen.panther.sdk.commons.entities

enum class TabBarOptions {
    NONE, HOME, CUSTOM_ONE, CUSTOM_TWO, CUSTOM_THREE, SEARCH, NEWS, PDF, VIP, CONCERTS, VIDEO, MIXER, FOR_ME
}
