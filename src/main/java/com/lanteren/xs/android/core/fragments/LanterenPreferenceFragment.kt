/*
 * Hosts the app's settings screen from R.xml.preferences and wires its entries. A crash-report
 * switch writes "crash_report" and toggles Crashlytics collection. An entry opens the Play
 * services error dialog. The debug log entry is removed unless probandInfo is set and the flavor
 * has permission. Another entry unhides stored warnings, and another opens the system sound
 * settings. The "advanced" category is recomputed on creation and on every resume. The font-size
 * summary follows the current choice while a shared-preference listener is registered, between
 * onResume and onPause.
 */
package com.lanteren.xs.android.core.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.table.TableUtils
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.DBVariable
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.sampling.variables.Variables
import java.sql.SQLException
import timber.log.Timber

class LanterenPreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {


    private fun recreateDbVariableTable(pref: Preference): Boolean {
        TableUtils.createTable(lanterenXS.getInstance().dbHelper.getConnectionSource(), DBVariable::class.java)
        Variables.getInstance().clear()
        return true
    }

    /**
     * The Play services entry is only ever made visible here, never hidden. This happens when
     * services are unavailable but the error is user-recoverable.
     */
    private fun updateAdvancedCategory() {
        val advancedPref = findPreference<Preference>("advanced")
        val playServicePref = findPreference<Preference>("install_play_services")
        val googleAnalyticsPref = findPreference<SwitchPreference>("send_crash_logs")
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing "crash_report" value counts as enabled, so a fresh install shows the switch
        // checked.
        val analyticsEnabled = sharedPref.getBoolean("crash_report", true)
        val showGoogleAnalyticsPref = lanterenXS.getInstance().flavorHasPermission()
        val googlePlayServiceState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext())
        if (googlePlayServiceState != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(googlePlayServiceState) && playServicePref != null) {
            playServicePref.isVisible = true
        }
        if (googleAnalyticsPref != null) {
            googleAnalyticsPref.isVisible = showGoogleAnalyticsPref
            googleAnalyticsPref.isChecked = analyticsEnabled
            googleAnalyticsPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _: Preference, newValue: Any ->
                if (newValue is Boolean) {
                    val pPref = PreferenceManager.getDefaultSharedPreferences(googleAnalyticsPref.context)
                    val e = pPref.edit()
                    val bool = newValue
                    e.putBoolean("crash_report", bool)
                    // commit writes synchronously, so the stored value is in place before
                    // Crashlytics collection is switched.
                    e.commit()
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(bool)
                }
                // Returning true accepts the change, so the switch also keeps its own checked
                // state.
                true
            }
        }
        if (advancedPref != null) {
            // The category shows when at least one child is visible. For example, a hidden switch
            // plus a hidden Play services entry gives !(true && true), which hides the category.
            advancedPref.isVisible = !((googleAnalyticsPref == null || !googleAnalyticsPref.isVisible) && (playServicePref == null || !playServicePref.isVisible))
        }
    }

    private fun updateFontSize() {
        val font = findPreference<ListPreference>("font_size")
        if (font != null) {
            // entry is the label matching the stored value, so the summary shows the chosen size's
            // name rather than its raw value.
            font.summary = font.entry
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)


        updateAdvancedCategory()
        val playServicePref = findPreference<Preference>("install_play_services")


        if (playServicePref != null) {
            playServicePref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The dialog is built from the availability code at click time; getErrorDialog can
                // return null, hence the safe call.
                val error = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext()), requireActivity(), 9000)
                error?.show()
                true
            }
        }


        updateFontSize()


        val debugPreference = findPreference<Preference>("debug_information")
        val clientCategory = findPreference<PreferenceCategory>("client")
        // Both a missing probandInfo and a flavor without permission remove the debug log entry
        // from the "client" category.
        if (lanterenXS.getInstance().probandInfo == null || !lanterenXS.getInstance().flavorHasPermission()) {
            if (debugPreference != null && clientCategory != null) {
                clientCategory.removePreference(debugPreference)
            }
        }
        // The local reference still exists after removal, so the listener is attached even when
        // the entry is no longer on screen.
        debugPreference!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(Intent(requireContext(), DebugLogHostActivity::class.java))
            true
        }

        val pref = findPreference<Preference>("reset_warning_visibility")
        // Internal warnings are skipped, and each other warning is saved row by row. An
        // SQLException from the query or any update ends the loop, shows the failure toast and is
        // logged.
        pref!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            try {
                val d = lanterenXS.getInstance().dbHelper.warningDao
                for (w in d.queryForAll()) {
                    if (!w.isInternalWarning) {
                        w.isHidden = false
                        d.update(w)
                    }
                }
                lanterenXS.getInstance().showToast(getString(R.string.reset_warning_visibility_successful), Toast.LENGTH_LONG)
            } catch (e: SQLException) {
                lanterenXS.getInstance().showToast(getString(R.string.reset_warning_visibility_not_successful), Toast.LENGTH_LONG)
                Timber.e(e)
            }
            true
        }
        val alarmSound = findPreference<Preference>("alarm_sound")
        if (alarmSound != null) {
            alarmSound.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The toast tells the user what to change, because the system sound settings
                // screen opens with no preselection.
                startActivityForResult(Intent(Settings.ACTION_SOUND_SETTINGS), 0)
                lanterenXS.getInstance().showToast(getString(R.string.change_default_alarm_sound), Toast.LENGTH_LONG)
                true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering on pause pairs with onResume, so changes are only observed while the
        // screen is in front.
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)

        // Recomputing here brings visibility up to date after the user returns, for example from
        // installing Play services.
        updateAdvancedCategory()
    }


    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only font_size changes are handled; other keys are ignored.
        if ("font_size" == key) {
            updateFontSize()
        }
    }
}
