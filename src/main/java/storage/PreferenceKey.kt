/*
 * Preference keys for the consent storage, each with its stored name.
 */
package storage

enum class PreferenceKey(val key: String) {
    PRIVACY_STRING("IABUSPrivacy_String"),
    SAVED_PRIVACY_STRING("SavedPrivacyString")
}
