/*
 * Builds the navigation requests that leave the device compatibility overview. Two of them carry
 * only an action id, while the device information request also packs a shouldFinish flag into its
 * argument Bundle. Both constructors are private, so callers go through the companion factories.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentDeviceCompatibilityOverviewFragmentDirections private constructor() {
  private data class ActionShowDeviceInformation(
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_show_device_information

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The flag is written even when it is false, so the receiving side always finds the key.
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  companion object {
    fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor_overview)

    fun actionShowDeviceInformation(shouldFinish: Boolean = false): NavDirections =
        ActionShowDeviceInformation(shouldFinish)

    fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)
  }
}
