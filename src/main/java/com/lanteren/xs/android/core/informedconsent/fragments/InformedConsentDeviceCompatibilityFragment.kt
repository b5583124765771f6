/*
 * Shows the device's compatibility explanation and user solution in a web view, then sets up the
 * shared consent view model for this step. The manufacturer record is read as JSON from the
 * default shared preferences. Gson parses it into a DokiManufacturer. Its text is then joined into
 * one HTML string, headed by the device's manufacturer and model. Whether the finish button shows
 * comes from the navigation argument shouldFinish.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.InformedConsentDeviceCompatibilityBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel

import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.models.Device

import by.kirich1409.viewbindingdelegate.viewBinding

class InformedConsentDeviceCompatibilityFragment :
    Fragment(R.layout.informed_consent_device_compatibility) {

    private val binding: InformedConsentDeviceCompatibilityBinding by viewBinding(InformedConsentDeviceCompatibilityBinding::bind)
    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()
    private val args: InformedConsentDeviceCompatibilityFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.webViewLayout) {

            // Colour 0 is fully transparent, so the layout behind the web view shows through.
            webViewPlaceholder.setBackgroundColor(0)
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val manufacturerInfoJson =
                prefs.getString("MANUFACTURER_INFORMATION", null)
            // With nothing stored under this key, the web view stays empty, but the title and
            // buttons below are still set.
            if (manufacturerInfoJson != null) {

                val gson = Gson()
                val dokiManufacturer = gson.fromJson(
                    manufacturerInfoJson,
                    DokiManufacturer::class.java
                )
                val device = Device()

                // The style rule limits images to 80% width so pictures in the text fit the
                // screen. The explanation and solution are inserted as raw HTML, so any markup in
                // them is rendered.
                val dataStr =
                    "<style>img{display: inline; height: auto; max-width: 80%;}</style>" +
                            "<h1>" + device.manufacturer + " " + device.model + "</h1>" +
                            " <h2>Explanation</h2> " +
                            dokiManufacturer.explanation +
                            " <h2>Solution</h2> " +
                            dokiManufacturer.user_solution
                webViewPlaceholder.loadData(dataStr, "text/html", "UTF-8")
            }
        }

        // These values go to the activity-scoped view model, which the host activity and the other
        // consent fragments share. Setting enableNext to true lets the user continue from this
        // screen.
        activityViewModel.apply {
            title.value = getString(R.string.device_compatability_title)
            enableNext.value = true
            showFinishButton.value = args.shouldFinish
        }
    }
}
