/*
 * Declares an empty class with no fields or behaviour of its own.
 */
package app.consent.config

class TranslationUrls
