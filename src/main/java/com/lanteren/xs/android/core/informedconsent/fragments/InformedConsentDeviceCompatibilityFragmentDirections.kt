/*
 * Builds argument-free navigation directions from the device compatibility screen to either the
 * sensor-coupling overview or the third-party app overview, each wrapping one action id.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import com.lanteren.xs.android.core.R

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class InformedConsentDeviceCompatibilityFragmentDirections private constructor() {
  companion object {
    fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor_overview)

    fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)
  }
}
