/*
 * Builds navigation requests that leave the couple-sensor screen. actionCoupleSensor stores
 * algorithmId and shouldFinish in a Bundle under the keys that
 * InformedConsentCoupleSensorFragmentArgs reads, and the other two actions carry no arguments. The
 * private constructor means callers use only the companion functions.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class InformedConsentCoupleSensorFragmentDirections private constructor() {
  private data class ActionCoupleSensor(
    public val algorithmId: Int,
    public val shouldFinish: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_couple_sensor

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on each read, so changes a caller makes to it do not alter this
        // object.
        val result = Bundle()
        result.putInt("algorithmId", this.algorithmId)
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  public companion object {
    public fun actionCoupleSensor(algorithmId: Int, shouldFinish: Boolean = false): NavDirections =
        ActionCoupleSensor(algorithmId, shouldFinish)

    public fun actionScanDevices(): NavDirections =
        ActionOnlyNavDirections(R.id.action_scan_devices)

    public fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)
  }
}
