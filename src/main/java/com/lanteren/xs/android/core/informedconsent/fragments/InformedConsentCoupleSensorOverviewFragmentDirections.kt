/*
 * Offers two argument-free navigation actions from the overview screen. One goes to sensor
 * coupling and one goes to the third-party app overview.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class InformedConsentCoupleSensorOverviewFragmentDirections private constructor() {
  public companion object {
    public fun actionCoupleSensor(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)
  }
}
