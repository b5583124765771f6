/*
 * Introduces the device information step with HTML text in a transparent web view and lets the
 * user skip that step. The skip button tells the hosting InformedConsentActivity to skip device
 * information and then move on. The shared view model gets this step's title and an enabled next
 * button.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.InformedConsentDeviceCompatibilityOverviewBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel

import by.kirich1409.viewbindingdelegate.viewBinding

class InformedConsentDeviceCompatibilityOverviewFragment :
    Fragment(R.layout.informed_consent_device_compatibility_overview) {

    private val binding: InformedConsentDeviceCompatibilityOverviewBinding by viewBinding(InformedConsentDeviceCompatibilityOverviewBinding::bind)
    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            webViewLayout.webViewPlaceholder.setBackgroundColor(0)
            // The description string resource is rendered as HTML, so its markup is shown as
            // formatted text.
            webViewLayout.webViewPlaceholder.loadData(
                getString(R.string.device_information_overview_description),
                "text/html", "UTF-8"
            )

            // The cast requires that the host is an InformedConsentActivity; any other host throws
            // ClassCastException when the button is tapped.
            skipDeviceInformation.setOnClickListener {
                (requireActivity() as InformedConsentActivity).apply {
                    // The skip flag is set first, so it is already in place when triggerNavigation
                    // runs.
                    setShouldSkipDeviceInformation(true)
                    triggerNavigation()
                }
            }

            activityViewModel.apply {
                title.value = getString(R.string.device_compatability_title)
                enableNext.value = true
            }
        }
    }
}
