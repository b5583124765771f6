/*
 * Declares a contract for stepping through algorithms one at a time. The presenter holds the
 * current algorithm id and moves forward or back, and the view navigates with that id and a
 * last-algorithm flag.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface InformedConsentCoupleSensorsContract {
    interface View : BaseView<Presenter> {
        fun navigateTo(actualAlgorithmId: Int, isLastAlgorithm: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getActualAlgorithmId(): Int
        fun setActualAlgorithmId(id: Int)
        fun getNextAlgorithmId(): Int

        fun hasNextAlgorithm(): Boolean
        fun dropSensorTables()

        fun navigateToNextAlgorithm(): Boolean

        fun moveToPrevious()
    }
}
