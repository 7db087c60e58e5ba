/*
 * Changes the language by setting the default locale, updating the given context's resources in
 * place and returning a new context built for that locale.
 */
package com.talvafen.commons.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object BALLanguageUtils {
    /** Switches [context] to the language [code] and returns a context that uses it. */
    fun setLocale(context: Context, code: String): Context {
        val locale = Locale(code)
        Locale.setDefault(locale)
        // A copy is edited so the live configuration changes only through updateConfiguration
        // below.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
