/*
 * Adapts the couple-sensors contract view to the shared informed consent view. It ignores the
 * presenter it is given, and turns each navigation request into one navigate call that carries the
 * couple-sensor action id and a bundle with the algorithm id and the last-algorithm flag.
 */
package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorOverviewFragmentDirections

internal class InformedConsentCoupleSensorsView(
    private val informedConsentView: InformedConsentContract.View
) : InformedConsentCoupleSensorsContract.View {
    /**
     * The presenter is not stored, so this view holds no state beyond the wrapped view.
     */
    override fun setPresenter(presenter: InformedConsentCoupleSensorsContract.Presenter) {}

    override fun navigateTo(algorithmId: Int, isLastAlgorithm: Boolean) {
        informedConsentView.navigateTo(
            InformedConsentCoupleSensorOverviewFragmentDirections.actionCoupleSensor().actionId,
            InformedConsentCoupleSensorFragmentArgs(algorithmId, isLastAlgorithm).toBundle()
        )
    }
}
