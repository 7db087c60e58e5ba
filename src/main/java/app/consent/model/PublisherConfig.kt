/*
 * Describes one publisher by id and name, with mutable, untyped id sets and two untyped extra
 * values.
 */
package app.consent.model

data class PublisherConfig(
    val id: Int,
    val name: String,
    val purposeIds: MutableSet<Any>,
    val legitimateIds: MutableSet<Any>,
    val specialPurposeIds: MutableSet<Any>,
    val featureIds: MutableSet<Any>,
    val specialFeatureIds: MutableSet<Any>,
    val overflow: Any?,
    val dataDeclaration: Any?
)
