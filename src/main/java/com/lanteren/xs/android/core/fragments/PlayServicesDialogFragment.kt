/*
 * Asks the user to install or enable Google Play services, or to go without them. Install checks
 * availability again at click time. A user-resolvable error opens a second dialog whose button
 * sends Play's resolution PendingIntent. An error that cannot be resolved, or one with no such
 * intent, shows a "not supported" toast. Disable sets lanterenXS.playServicesAvailable to false
 * and stores play_services_not_wanted=true. Both buttons dismiss the fragment's dialog.
 */
package com.lanteren.xs.android.core.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.fullfeature.R
import timber.log.Timber

class PlayServicesDialogFragment : RotatableDialogFragment() {
    private val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()

    private fun showPlayFrameworkWrapperDialog(errorCode: Int) {

        // The result is null when Play offers no resolution for this code, which leads to the
        // toast below.
        val resolutionPendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(requireActivity(), errorCode, PLAY_SERVICES_RESOLUTION_REQUEST)
        if (resolutionPendingIntent != null) {
            val updateTitle = getString(R.string.common_google_play_services_update_title)
            AlertDialog.Builder(requireActivity())
                    .setTitle(updateTitle)
                    .setMessage(String.format(getString(R.string.common_google_play_services_enable_text), getString(com.lanteren.xs.android.core.R.string.app_name)))
                    .setPositiveButton(getString(R.string.common_google_play_services_update_button)) { _: DialogInterface?, _: Int ->
                        try {
                            // Sending can fail, for example if the PendingIntent has been
                            // canceled; the failure is only logged, and the dialog simply closes.
                            resolutionPendingIntent.send()
                        } catch (e: Exception) {
                            Timber.log(Log.ERROR, e)
                        }
                    }.show()

        } else {
            lanterenXS.getInstance().showToast("This device is not supported.", Toast.LENGTH_LONG)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val posClickListener = DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
            val errorCode = googleApiAvailability.isGooglePlayServicesAvailable(requireActivity())
            if (errorCode != ConnectionResult.SUCCESS) {
                // Only user-resolvable errors lead on to the update dialog.
                if (googleApiAvailability.isUserResolvableError(errorCode)) {
                    showPlayFrameworkWrapperDialog(errorCode)
                } else {
                    lanterenXS.getInstance().showToast("This device is not supported.", Toast.LENGTH_LONG)
                }
            }

            // This is the fragment's own dialog, not the lambda's dialog parameter, so it is
            // dismissed through the DialogFragment.
            this.dialog?.dismiss()
        }

        val negClickListener = DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
            lanterenXS.getInstance().playServicesAvailable = false
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity())

            val edit = sharedPref.edit()
            edit.putBoolean("play_services_not_wanted", true)
            // apply writes in the background, and the dialog is dismissed without waiting for it.
            edit.apply()

            this.dialog?.dismiss()
        }

        return AlertDialog.Builder(requireActivity())
                .setTitle(getString(com.lanteren.xs.android.core.R.string.play_services_title))
                .setMessage(getString(com.lanteren.xs.android.core.R.string.play_services_message))
                .setPositiveButton(getString(com.lanteren.xs.android.core.R.string.play_services_btn_install), posClickListener)
                .setNegativeButton(getString(com.lanteren.xs.android.core.R.string.play_services_btn_disable), negClickListener)
                .setCancelable(true).create()
    }

    companion object {
        /**
         * Request code sent with the resolution intent. LanterenPreferenceFragment uses the same
         * 9000.
         */
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }
}
