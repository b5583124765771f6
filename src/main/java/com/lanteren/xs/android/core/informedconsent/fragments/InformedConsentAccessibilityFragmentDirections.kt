/*
 * Builds the navigation actions that leave the accessibility consent screen. Three of them carry
 * no arguments and wrap only an action id. The background-permission action also packs a
 * shouldFinish flag into the argument Bundle it returns.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentAccessibilityFragmentDirections private constructor() {
  /**
   * The Bundle key "shouldFinish" must match the key that InformedConsentBackgroundLocationArgs
   * reads. That reader also falls back to false when the key is absent, matching this default.
   */
  private data class ActionBackgroundPermission(
    public val shouldFinish: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_background_permission

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  public companion object {
    public fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor_overview)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)

    public fun actionShowDeviceInformationOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_show_device_information_overview)

    public fun actionBackgroundPermission(shouldFinish: Boolean = false): NavDirections =
        ActionBackgroundPermission(shouldFinish)
  }
}
