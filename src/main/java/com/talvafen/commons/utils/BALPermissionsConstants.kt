/*
 * Lists the permission request kinds, whose ordinals serve as request codes.
 */
package com.talvafen.commons.utils

object BALPermissionsConstants {
    enum class RequestTypes { REQUEST_NOTIFICATION }
}
