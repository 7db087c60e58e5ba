/*
 * Feature flags, each nullable but defaulting to false.
 */
package app.consent.config

data class Features(
    val visitEvents: Boolean? = false,
    val advancedCustomizations: Boolean? = false,
    val consentOrPay: Boolean? = false,
)
