/*
 * Declares a scan contract: the view receives scan results one by one or an error message, and the
 * presenter adds nothing.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface InformedConsentScanDevicesContract {
    interface View : BaseView<Presenter> {
        fun addNewScanResult(scanDevice: ScanDevice)
        fun showError(message: String)
    }

    interface Presenter : BasePresenter
}
