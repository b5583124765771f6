/*
 * Forwards third-party-app navigation to the shared informed consent view. It passes the generated
 * action carrying the app description JSON and the last-app flag, and discards the presenter it is
 * handed.
 */
package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppFragmentDirections

internal class InformedConsentThirdPartyAppView(
    private val informedConsentView: InformedConsentContract.View
) : InformedConsentThirdPartyAppContract.View {
    override fun setPresenter(presenter: InformedConsentThirdPartyAppContract.Presenter) {}

    override fun navigateTo(thirdPartyAppDescriptionInJson: String, isLastApp: Boolean) {
        informedConsentView.navigateTo(InformedConsentThirdPartyAppFragmentDirections.actionNextApp(thirdPartyAppDescriptionInJson, isLastApp))
    }
}
