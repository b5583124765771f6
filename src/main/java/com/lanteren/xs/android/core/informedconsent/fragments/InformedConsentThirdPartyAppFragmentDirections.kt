/*
 * Builds the navigation request for the action_next_app route: the companion factory wraps a
 * description string and a finish flag in a private NavDirections value, whose arguments getter
 * turns them into a Bundle.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentThirdPartyAppFragmentDirections private constructor() {
  private data class ActionNextApp(
    val thirdPartyAppDescription: String,
    val shouldFinish: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_next_app

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
        // shouldFinish is always written, so the receiver sees false when the caller leaves it
        // out.
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
      }
  }

  public companion object {
    public fun actionNextApp(thirdPartyAppDescription: String, shouldFinish: Boolean = false):
        NavDirections = ActionNextApp(thirdPartyAppDescription, shouldFinish)
  }
}
