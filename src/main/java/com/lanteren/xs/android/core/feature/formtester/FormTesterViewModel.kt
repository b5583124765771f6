/*
 * Exposes the form list given at construction as a read-only state flow for the screen to collect.
 */
package com.lanteren.xs.android.core.feature.formtester

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FormTesterViewModel(formList: List<FormData>): ViewModel() {
    val forms: StateFlow<List<FormData>> = MutableStateFlow(formList)
}
