/*
 * Declares the view and presenter pair for the informed-consent screen. The view supplies
 * requested permissions, third-party app descriptions and a device check, and it handles
 * navigation and the final hand-off to sampling. The presenter supplies the consent HTML, skip
 * flags for later steps and signature handling.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

interface InformedConsentContract {
    interface View : BaseView<Presenter> {
        fun getPermissions(): Array<String>
        fun getThirdPartyApps(): List<ThirdPartyDescription<out ThirdPartyInitialData>>
        fun getUsesThirdPartyApps(): Boolean

        /**
         * Navigates by destination id with a Bundle of arguments, while the overload below takes a
         * NavDirections object.
         */
        fun navigateTo(id: Int, args: Bundle)

        fun navigateTo(direction: NavDirections)

        fun isSuspiciousDevice(): Boolean

        fun finishAndStartSampling()
    }

    interface Presenter : BasePresenter {
        fun getLanterenInformedConsentHtml(): String
        fun getInformedConsentStudyHtmlValue(): String
        /**
         * Both skip flags are var, so callers can read and change them.
         */
        var shouldSkipDeviceInformation: Boolean
        var shouldSkipSensorCoupling: Boolean
        fun triggerNavigation(id: Int)
        fun copySignatureAndDeleteTemp()
        fun acceptInformedConsent()
        fun isSignatureRequired(): Boolean
    }
}
