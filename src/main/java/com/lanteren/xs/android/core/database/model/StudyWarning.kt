/*
 * Models one user-facing study warning stored through ORMLite and keyed by its warning type, so at
 * most one row can exist per type. The typed constructor sets each type's starting visibility
 * flags, and for a suspicious device it also records the manufacturer for later use in the
 * description. At display time, getName and getDesc pick localized strings by type. action runs
 * the type's remedy from an Activity: opening a web page, opening location settings, opening the
 * revoked-permissions screen, or leaving Do Not Disturb. Equality and hashing use only the type
 * and canHide.
 */
package com.lanteren.xs.android.core.database.model

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.j256.ormlite.field.DatabaseField
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentRevokedPermissionsActivity
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.PermissionUtil

import dev.doubledot.doki.models.Device

import timber.log.Timber

class StudyWarning {
    enum class WarningType {
        DND,
        SUSPICIOUS_DEVICE,
        MEDIATHEK_DEVICE,
        LOCATION_DISABLED,
        PERMISSION_REVOKEN,
        BLUETOOTH_DEACTIVATED
    }

    /**
     * The type is the primary key column, so two warnings of the same type share one database key.
     */
    @DatabaseField(id = true)
    var warningType: WarningType? = null
    @JvmField
    @DatabaseField
    var isHidden: Boolean? = null
    @JvmField
    @DatabaseField
    var canHide: Boolean? = null
    @DatabaseField
    var model: String? = null
    /**
     * Only BLUETOOTH_DEACTIVATED counts as internal. It is also the only type that starts hidden,
     * and getName, getDesc and action have no case for it.
     */
    val isInternalWarning: Boolean
        get() = warningType == WarningType.BLUETOOTH_DEACTIVATED

    /**
     * Leaves every field null. ORMLite needs a no-arg constructor to build objects from rows.
     */
    constructor() {}
    constructor(warningType: WarningType?) {
        this.warningType = warningType
        // A null type matches the empty branch and leaves isHidden, canHide and model null.
        when (warningType) {
            WarningType.SUSPICIOUS_DEVICE -> {
                isHidden = false
                canHide = true
                val device = Device()
                // model is set only for this type. Objects of other types keep null unless it is
                // loaded from the database.
                model = device.manufacturer
            }
            WarningType.MEDIATHEK_DEVICE -> {
                isHidden = false
                canHide = true
            }
            WarningType.LOCATION_DISABLED -> {
                canHide = false
                isHidden = false
            }
            WarningType.DND -> {
                canHide = false
                isHidden = false
            }
            WarningType.PERMISSION_REVOKEN -> {
                canHide = false
                isHidden = false
            }
            WarningType.BLUETOOTH_DEACTIVATED -> {
                isHidden = true
                canHide = false
            }
            null -> {
            }
        }
    }

    fun action(context: Activity) {
        when (warningType) {
            WarningType.SUSPICIOUS_DEVICE -> {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.vendor.example/device_guideline/#device-check-up"))
                try {
                    // If startActivity throws, for example when no app handles the view intent,
                    // the error is logged and a toast is shown instead of crashing.
                    context.startActivity(i)
                } catch (e: Exception) {
                    Timber.e(e)
                    Toast.makeText(context, "There is no browser available to open this website!", Toast.LENGTH_SHORT).show()
                }
            }
            WarningType.LOCATION_DISABLED -> {
                PermissionUtil().showLocationSettings(context, 1)
            }
            WarningType.PERMISSION_REVOKEN -> {
                // Splits the stored list on ";" and drops trailing empty entries. For example,
                // "a;b;" gives [a, b], and a missing or empty preference gives an empty array.
                val permissions = PreferenceManager.getDefaultSharedPreferences(context).getString("permissions", "")!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val permissionsErrorString = PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_THIRD_PARTY_APPS_ERROR", "[]")
                // Both preference values are passed as extras under the same keys they are read
                // from.
                val i = Intent(context, InformedConsentRevokedPermissionsActivity::class.java)
                i.putExtra("permissions", permissions)
                i.putExtra("KEY_THIRD_PARTY_APPS_ERROR", permissionsErrorString)
                context.startActivity(i)
            }
            WarningType.DND -> {
                // Leave Do Not Disturb and restore the normal ringer
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // When the version check passes, the interruption filter is reset to ALL before
                // the ringer is set to normal. Otherwise only the ringer mode is changed.
                if (AndroidVersionUtil.isEqualOrHigher(23)) {
                    try {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                        audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                    } catch (s: SecurityException) {
                        Toast.makeText(context, context.getString(R.string.use_volume_rocker), Toast.LENGTH_LONG).show()
                    }
                } else {
                    try {
                        audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                    } catch (e: SecurityException) {
                        Toast.makeText(context, context.getString(R.string.use_volume_rocker), Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * MEDIATHEK_DEVICE and the other unmatched types, including BLUETOOTH_DEACTIVATED and null,
     * yield an empty string.
     */
    fun getName(context: Context): String {
        return when (warningType) {
            WarningType.SUSPICIOUS_DEVICE -> context.getString(R.string.warning_manufacturer_title)
            WarningType.MEDIATHEK_DEVICE -> context.getString(R.string.warning_mediathek_title)
            WarningType.LOCATION_DISABLED -> context.getString(R.string.warning_location_title)
            WarningType.PERMISSION_REVOKEN -> context.getString(R.string.permission_revoken_title)
            WarningType.DND -> context.getString(R.string.warning_dnd_title)
            else -> ""
        }
    }

    fun getDesc(context: Context): String {
        when (warningType) {
            // The stored manufacturer is substituted into the localized format string.
            WarningType.SUSPICIOUS_DEVICE -> return String.format(context.getString(R.string.warning_manufacturer_desc), model)
            WarningType.MEDIATHEK_DEVICE -> return context.getString(R.string.warning_mediathek_desc)
            WarningType.LOCATION_DISABLED -> return context.getString(R.string.warning_location_desc)
            WarningType.PERMISSION_REVOKEN -> return context.getString(R.string.permission_revoken_desc)
            WarningType.DND -> return context.getString(R.string.warning_dnd_desc)
            else -> {
            }
        }
        return ""
    }

    /**
     * Only warningType and canHide are compared, so isHidden and model do not affect equality. Two
     * warnings of the same type can still differ when their canHide values differ.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is StudyWarning) return false
        val other = obj
        return if (warningType != other.warningType) {
            false
        } else canHide == other.canHide
    }

    override fun hashCode(): Int {
        val prime = 31
        // Uses the same two fields as equals, and a null field contributes 0.
        var result = warningType?.hashCode() ?: 0
        result = prime * result + (canHide?.hashCode() ?: 0)
        return result
    }
}
