/*
 * Exposes the two argument-free navigation actions from the study-defined consent screen; the
 * private constructor leaves only the companion factories for use.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class InformedConsentStudyDefinedFragmentDirections private constructor() {
  companion object {
    fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)

    fun actionSignature(): NavDirections = ActionOnlyNavDirections(R.id.action_signature)
  }
}
