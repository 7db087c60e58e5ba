/*
 * Common release contract for the ad views a section can host.
 */
package com.talvafen.panther.sdk.feature.sections.ui

/** Shows one ad section; [cleanup] releases the ad. */
interface AdRenderer {
    fun cleanup()
}
