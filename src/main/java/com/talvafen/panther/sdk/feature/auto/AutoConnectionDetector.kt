/*
 * Keeps an Android Auto flag that other code sets, and inspects the current audio outputs to tell
 * whether a Bluetooth A2DP device is the only external one.
 */
package com.talvafen.panther.sdk.feature.auto

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

object AutoConnectionDetector {
    private var androidAuto = false

    fun isAndroidAuto() = androidAuto

    fun setAndroidAuto(connected: Boolean) {
        androidAuto = connected
    }

    /** True when the sound goes out only to a Bluetooth speaker, as with a car that is no Android Auto head unit. */
    fun isConnectedToOnlySpeaker(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Built-in speaker, earpiece and telephony outputs are dropped first, so a phone paired
        // with one speaker lists just that device.
        val outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).filter { !it.type.isBuiltIn() }
        // An empty list, meaning only built-in outputs, gives false; so does a wired headset next
        // to an A2DP device.
        return outputs.isNotEmpty() && outputs.all { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
    }

    /**
     * The callback form runs onResult at once, on the caller's thread.
     */
    fun isConnectedToOnlySpeaker(context: Context, onResult: (Boolean) -> Unit) = onResult(isConnectedToOnlySpeaker(context))

    private fun Int.isBuiltIn() = this == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER || this == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE ||
        this == AudioDeviceInfo.TYPE_TELEPHONY
}
