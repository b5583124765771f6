/*
 * Produces the three navigation requests out of the lanteren consent screen. The permissions and
 * signature requests carry only an action id. The configured consent request also puts the study
 * consent HTML into its Bundle under studyInformedConsentHtml.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

/**
 * Navigation actions leaving the lanteren consent screen; built only through the companion
 * factories.
 */
class InformedConsentLanterenFragmentDirections private constructor() {
  private data class ActionConfiguredInformedConsent(
    val studyInformedConsentHtml: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_configured_informed_consent

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // This key is the name the receiving side looks up, so renaming it here alone breaks the
        // hand-off.
        result.putString("studyInformedConsentHtml", this.studyInformedConsentHtml)
        return result
      }
  }

  companion object {
    fun actionConfiguredInformedConsent(studyInformedConsentHtml: String): NavDirections =
        ActionConfiguredInformedConsent(studyInformedConsentHtml)

    fun actionPermissions(): NavDirections = ActionOnlyNavDirections(R.id.action_permissions)

    fun actionSignature(): NavDirections = ActionOnlyNavDirections(R.id.action_signature)
  }
}
