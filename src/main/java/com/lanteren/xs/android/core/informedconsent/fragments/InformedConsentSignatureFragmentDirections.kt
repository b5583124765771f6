/*
 * Builds the action_permissions navigation directions, which carry no arguments, for leaving the
 * signature step.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentSignatureFragmentDirections private constructor() {
  companion object {
    fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)
  }
}
