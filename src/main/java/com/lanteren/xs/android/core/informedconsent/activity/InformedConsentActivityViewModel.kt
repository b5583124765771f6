package com.lanteren.xs.android.core.informedconsent.activity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds page state for the informed consent screens; Compose reads the MutableState fields
 * directly, while back press is a flow; all survive configuration changes with the activity's
 * ViewModel scope.
 */
class InformedConsentActivityViewModel : ViewModel() {
    /**
     * enables to dynamically enable/disable back press
     */
    val enableBackPress: MutableStateFlow<Boolean> = MutableStateFlow(true)

    /**
     * The title of the current page
     */
    val title: MutableState<String> = mutableStateOf("")

    /**
     * if the finish button is displayed
     */
    val showFinishButton: MutableState<Boolean> = mutableStateOf(false)

    /**
     * whether the next action is available
     */
    val enableNext: MutableState<Boolean> = mutableStateOf(true)
}
