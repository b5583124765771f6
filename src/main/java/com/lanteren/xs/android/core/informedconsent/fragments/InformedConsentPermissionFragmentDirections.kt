/*
 * Builds the NavDirections for the actions that leave this screen. The accessibility and
 * background permission actions carry a shouldFinish flag, put into a fresh Bundle under
 * "shouldFinish". The other three actions carry only an action id through ActionOnlyNavDirections.
 * Because the constructor and both data classes are private, callers can get directions only from
 * the companion factory functions.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentPermissionFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same flag compare equal.
   */
  private data class ActionAccessibilityPermission(
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_accessibility_permission

    /**
     * The getter builds a new Bundle on every read, so changes made to one read do not reach the
     * next.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  private data class ActionBackgroundPermission(
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_background_permission

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  companion object {
    fun actionAccessibilityPermission(shouldFinish: Boolean = false): NavDirections =
        ActionAccessibilityPermission(shouldFinish)

    fun actionBackgroundPermission(shouldFinish: Boolean = false): NavDirections =
        ActionBackgroundPermission(shouldFinish)

    /**
     * These actions pass no arguments, only the destination's action id.
     */
    fun actionCoupleSensorOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_couple_sensor_overview)

    fun actionShowDeviceInformationOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_show_device_information_overview)

    fun actionThirdPartyAppOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_third_party_app_overview)
  }
}
