/*
 * Gathers device facts for callers. It parses /proc/cpuinfo into a key/value map, re-reading the
 * file on every access. It reports whether notifications are muted through the interruption filter
 * or the silent ringer. It also scores a manufacturer JSON record kept in the default shared
 * preferences under MANUFACTURER_INFORMATION_KEY.
 */
package com.lanteren.xs.android.core.utils

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.gson.Gson

import dev.doubledot.doki.api.models.DokiManufacturer

import java.io.File
import java.util.HashMap
import java.util.Scanner

object DeviceInfoUtil {

    /**
     * Splits each line on ": " and stores the trimmed key and value, so "Hardware\t: X1" maps
     * "Hardware" to "X1". Lines without ": " are skipped, and a repeated key keeps its last value.
     */
    private val cpuInfoMap: MutableMap<String, String>
        get() {
            val map = HashMap<String, String>()
            try {
                val scan = Scanner(File("/proc/cpuinfo"))
                while (scan.hasNextLine()) {
                    val line = scan.nextLine()
                    val parts = line.split(": ").toTypedArray()
                    if (parts.size > 1) {
                        map[parts[0].trim { it <= ' ' }] = parts[1].trim { it <= ' ' }
                    }
                }
            } catch (e: Exception) {
                // If the read fails, whatever was parsed so far, possibly nothing, is returned
                // instead of throwing.
                Log.e("DeviceUtil", Log.getStackTraceString(e))
            }
            return map
        }

    private val hardwareManufacturer: String?
        get() = cpuInfoMap["Hardware"]

    @JvmStatic
    fun isDNDModeEnabled(context: Context): Boolean {
        // Below M only the ringer mode decides the result.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.M)) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Any filter other than ALL, such as priority-only, alarms-only or none, counts as Do
            // Not Disturb.
            if (notificationManager.currentInterruptionFilter !=
                NotificationManager.INTERRUPTION_FILTER_ALL
            ) {
                return true
            }
        }
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    @JvmStatic
    val isMediaThek: Boolean
        get() = hardwareManufacturer != null && hardwareManufacturer!!.contains("MT")

    // The manufacturer information is stored as JSON in the default preferences
    @JvmStatic
    fun isSuspiciousDevice(context: Context): Boolean {
        // A missing preference gives false without parsing; otherwise an award of 3 or more flags
        // the device, so 2 gives false.
        val dev = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(MANUFACTURER_INFORMATION_KEY, null)
        return dev?.run {
            Gson().fromJson(this, DokiManufacturer::class.java).award >= 3
        } ?: false
    }

    const val MANUFACTURER_INFORMATION_KEY = "MANUFACTURER_INFORMATION"
}
