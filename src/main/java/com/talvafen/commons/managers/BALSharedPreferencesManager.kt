/*
 * Gives the whole app one private preferences file. init must run before instance or applyBoolean
 * is used, or the lateinit access throws.
 */
package com.talvafen.commons.managers

import android.content.Context
import android.content.SharedPreferences

object BALSharedPreferencesManager {
    lateinit var instance: SharedPreferences
        private set

    fun init(context: Context) {
        instance = context.getSharedPreferences("bal_preferences", Context.MODE_PRIVATE)
    }

    /**
     * apply writes asynchronously, but later reads already see the new value.
     */
    fun applyBoolean(key: String, value: Boolean) = instance.edit().putBoolean(key, value).apply()
}
