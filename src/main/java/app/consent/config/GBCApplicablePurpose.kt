/*
 * Pairs a purpose id with its default GBCConsentValue.
 */
package app.consent.config

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue

data class GBCApplicablePurpose(
    val id: Int,
    val defaultValue: GBCConsentValue
)
