/*
 * Offers the overview screen's one way forward, the action_next_app route, as a NavDirections
 * value. The companion factory builds it from a description string and a finish flag that defaults
 * to false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class InformedConsentThirdPartyAppOverviewFragmentDirections private constructor() {
  private data class ActionNextApp(
    val thirdPartyAppDescription: String,
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_next_app

    /**
     * Each read builds a new Bundle, so changing a returned Bundle does not alter this value.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  public companion object {
    public fun actionNextApp(thirdPartyAppDescription: String, shouldFinish: Boolean = false):
        NavDirections = ActionNextApp(thirdPartyAppDescription, shouldFinish)
  }
}
