/*
 * GBC settings, disabled by default with empty locations and purposes.
 */
package app.consent.config

data class GBCConfig(
    val enabled: Boolean = false,
    val locations: List<Any> = emptyList(),
    val applicablePurposes: List<Any> = emptyList()
)
