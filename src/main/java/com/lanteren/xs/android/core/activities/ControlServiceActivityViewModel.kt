/*
 * Holds, as Compose state, whether sampling was running when the view model was created, which
 * decides the app bar's back action.
 */
package com.lanteren.xs.android.core.activities

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.lanteren.xs.android.core.application.lanterenXS

class ControlServiceActivityViewModel : ViewModel() {
    val showBackButton = mutableStateOf(lanterenXS.getInstance().isSamplingRunning)
}
