/*
 * Declares the view and presenter for walking third-party app descriptions, which are generic over
 * ThirdPartyInitialData. The current and next descriptions are nullable, so a position with no app
 * can be represented. Moving forward returns a Boolean, and the view also learns whether the app
 * it shows is the last.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

/**
 * Iterates over third-party app descriptions; navigation passes the current one as JSON.
 */
class InformedConsentThirdPartyAppContract {
    interface View : BaseView<Presenter> {
        fun navigateTo(thirdPartyAppDescriptionInJson: String, isLastApp: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getNextAppDescription(): ThirdPartyDescription<out ThirdPartyInitialData>?
        fun getActualAppDescription(): ThirdPartyDescription<out ThirdPartyInitialData>?

        fun hasNextAppDescription(): Boolean
        /**
         * Passing null is allowed here, matching the nullable getters.
         */
        fun setActualAppDescription(appDescription: ThirdPartyDescription<out ThirdPartyInitialData>?)

        fun navigateToNextAppDescription(): Boolean

        fun moveToPreviousAppDescription()
    }
}
