/*
 * Holds the consent tool's configuration as one immutable data class in which every property has a
 * default, so a config can be built from any subset of values and the rest fall back to empty
 * strings, empty lists, false or nested default objects. Most id lists are typed List<Any>, so
 * element types are not checked here. Its one method, buildPublisherConfig, reads the publisher
 * name and publisher id lists and turns them into a PublisherConfig, or null when there is no name
 * or no purpose.
 */
package app.consent.config

import app.consent.model.PublisherConfig

/**
 * Not every default is blank: gvlVersion starts at 2, initScreenRejectButtonShowing at true and
 * totalVendors at null, while the nullable strings default to an empty string, so readers may see
 * either null or empty.
 */
data class CoreConfig(
    val inmobiAccountId: String = "",
    val privacyMode: List<Any> = emptyList(),
    val uspJurisdiction: List<Any> = emptyList(),
    val uspLspact: String = "",
    val hashCode: String = "",
    val publisherCountryCode: String = "",
    val publisherName: String = "",
    val vendorPurposeIds: List<Any> = emptyList(),
    val vendorFeaturesIds: List<Any> = emptyList(),
    val vendorPurposeLegitimateInterestIds: List<Any> = emptyList(),
    val vendorSpecialFeaturesIds: List<Any> = emptyList(),
    val vendorSpecialPurposesIds: List<Any> = emptyList(),
    val googleEnabled: Boolean = false,
    val consentScope: String = "",
    val lang_: String = "",
    val displayUi: String = "",
    val initScreenRejectButtonShowing: Boolean = true,
    val publisherLogo: String = "",
    val publisherPurposeIds: List<Any> = emptyList(),
    val publisherPurposeLegitimateInterestIds: List<Any> = emptyList(),
    val publisherSpecialPurposesIds: List<Any> = emptyList(),
    val publisherFeaturesIds: List<Any> = emptyList(),
    val publisherSpecialFeaturesIds: List<Any> = emptyList(),
    val publisherConsentRestrictionIds: List<Any> = emptyList(),
    val publisherLIRestrictionIds: List<Any> = emptyList(),
    val stacks: List<Any> = emptyList(),
    val vendorListUpdateFreq: Int = 0,
    val thirdPartyStorageType: String = "",
    val suppressCcpaLinks: Boolean = false,
    val uspDeleteDataLink: String = "",
    val uspAccessDataLink: String = "",
    val uspPrivacyPolicyLink: String = "",
    val gvlVersion: Int = 2,
    val totalVendors: Int? = null,
    val gdprEncodingMode: String? = "",
    val mspaJurisdiction: String? = "",
    val isCoveredTransaction: Boolean = false,
    val mspaSignalMode: String? = "",
    val ccpaViaUsp: Boolean = false,
    val mspaOptOutPurposeIds: List<Any> = emptyList(),
    val mspaSensitiveDataPurposeIds: List<Any> = emptyList(),
    val cmpVersion: String? = "",
    val consentLocations: List<Any> = emptyList(),
    val mspaAutoPopUp: Boolean = false,
    val gdprEnabledInUS: Boolean = false,
    val siteUuid: String? = "",
    val themeUuid: String? = "",
    val features: Features = Features(),
    val gbcConfig: GBCConfig = GBCConfig(),
    val consentOrPay: ConsentOrPay = ConsentOrPay(),
    val translationUrls: TranslationUrls = TranslationUrls(),
    val supportedLanguages: List<Any> = emptyList(),
) {
    // Publisher entry exists only with a name and at least one consent or legitimate-interest purpose
    fun buildPublisherConfig(): PublisherConfig? {
        // Only the name and the two purpose lists decide the result; for example, name "P" with no
        // consent purposes but legitimate-interest ids [2] still yields a config.
        return if (
            publisherName.isNotEmpty() &&
            (publisherPurposeIds.isNotEmpty() || publisherPurposeLegitimateInterestIds.isNotEmpty())
        ) {
            // Each list is copied into a new mutable set, so duplicates collapse ([1, 1, 3]
            // becomes {1, 3}) and changes to the result leave this config's lists untouched.
            PublisherConfig(
                id = -1,
                name = publisherName,
                purposeIds = publisherPurposeIds.toMutableSet(),
                legitimateIds = publisherPurposeLegitimateInterestIds.toMutableSet(),
                specialPurposeIds = publisherSpecialPurposesIds.toMutableSet(),
                featureIds = publisherFeaturesIds.toMutableSet(),
                specialFeatureIds = publisherSpecialFeaturesIds.toMutableSet(),
                overflow = null,
                dataDeclaration = null
            )
        } else {
            // Reached when the name is empty or both purpose lists are empty.
            null
        }
    }
}
