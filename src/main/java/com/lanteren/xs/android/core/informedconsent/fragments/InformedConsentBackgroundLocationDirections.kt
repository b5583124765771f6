/*
 * Gives the argument-free navigation actions from the background location screen, each wrapping
 * only an action id. They reuse the same three action ids as the accessibility screen's matching
 * actions.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentBackgroundLocationDirections private constructor() {
  public companion object {
    public fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor_overview)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)

    public fun actionShowDeviceInformationOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_show_device_information_overview)
  }
}
