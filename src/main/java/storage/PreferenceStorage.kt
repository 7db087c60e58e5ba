/*
 * Wraps the app's default SharedPreferences with typed setters keyed by PreferenceKey, and uses
 * Gson so a Vector is stored as a JSON string under a string key. Every write goes through apply,
 * which saves in the background while later reads see the new value at once. The privacy string is
 * assembled from three choices and read back later by character range.
 */
package storage

import android.app.Application
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.inmobi.cmp.core.model.Vector

import app.consent.config.ConsentChoice

internal class PreferenceStorage(app: Application) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * A missing key comes back as an empty string, never null.
     */
    fun getString(key: PreferenceKey) = prefs.getString(key.key, "") ?: ""

    fun setString(key: PreferenceKey, value: String) {
        val edit = prefs.edit()
        edit.putString(key.key, value)
        edit.apply()
    }

    /**
     * Any parse failure yields null instead of throwing.
     */
    fun getVector(key: PreferenceKey): Vector? {
        return try {
            Gson().fromJson(getString(key), object : TypeToken<Vector>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun removeValue(key: PreferenceKey) {
        val edit = prefs.edit()
        edit.remove(key.key)
        edit.apply()
    }

    fun setVector(key: PreferenceKey, list: Vector) {
        val json: String = Gson().toJson(list)
        setString(key, json)
    }

    /**
     * Reads a fixed key name rather than a PreferenceKey, returning 0 when absent.
     */
    fun getGdprApplies() = prefs.getInt("IABTCF_gdprApplies", 0)

    fun setInt(key: PreferenceKey, value: Int) {
        val edit = prefs.edit()
        edit.putInt(key.key, value)
        edit.apply()
    }

    fun setLong(key: PreferenceKey, value: Long) {
        val edit = prefs.edit()
        edit.putLong(key.key, value)
        edit.apply()
    }

    fun setBoolean(key: PreferenceKey, value: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean(key.key, value)
        edit.apply()
    }

    /**
     * Overload for raw key names that have no PreferenceKey.
     */
    fun setString(key: String, value: String) {
        val edit = prefs.edit()
        edit.putString(key, value)
        edit.apply()
    }

    fun savePrivacyString(explicitNotice: ConsentChoice, optOut: ConsentChoice, coveredTransaction: ConsentChoice) {
        val ver = 1
        // Version 1 is followed by the three choice values, so Y, N and N give the four-character
        // string 1YNN.
        val privacyString = "${ver}${explicitNotice.value}${optOut.value}${coveredTransaction.value}"

        setString(PreferenceKey.PRIVACY_STRING, privacyString)
        setString(PreferenceKey.SAVED_PRIVACY_STRING, privacyString)
    }

    /**
     * End is exclusive and must not exceed the stored length; with 1YNN, start 1 and end 2 return
     * Y.
     */
    fun getSavedPrivacyRange(start: Int, end: Int): String = getString(PreferenceKey.SAVED_PRIVACY_STRING).let {
        when (it.isNotEmpty()) {
            true -> it.substring(start, end)
            false -> ""
        }
    }
}
