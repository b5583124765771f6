/*
 * Shows the introduction to sensor coupling within the informed-consent flow and lets the user
 * skip coupling. It renders an HTML string resource in a web view with a transparent background.
 * The skip button tells the hosting InformedConsentActivity to skip coupling and then to navigate.
 * It also writes the title and enables the next control through the view model it shares with the
 * activity.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentCoupleSensorOverviewBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel

class InformedConsentCoupleSensorOverviewFragment : Fragment(R.layout.fragment_couple_sensor_overview) {

  private val binding by viewBinding(FragmentCoupleSensorOverviewBinding::bind)
  /**
   * The view model is scoped to the activity, so the values written below reach the activity and
   * its other fragments.
   */
  private val activityViewModel by activityViewModels<InformedConsentActivityViewModel>()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    with(binding) {
      // A fully transparent ARGB color lets the layout behind the web view show through.
      webViewLayout.webViewPlaceholder.setBackgroundColor(0x00000000)
      webViewLayout.webViewPlaceholder.loadData(getString(R.string.sensor_overview_description), "text/html", "UTF-8")
      skipCoupleSensors.setOnClickListener {
        (requireActivity() as InformedConsentActivity).apply {
          setShouldSkipSensorCoupling(true)
          triggerNavigation()
        }
      }
    }

    activityViewModel.title.value = getString(R.string.sensor_overview_title)
    activityViewModel.enableNext.value = true
  }
}
