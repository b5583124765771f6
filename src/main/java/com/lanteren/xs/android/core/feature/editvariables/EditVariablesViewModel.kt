/*
 * Holds the variable list as a mutable state flow; the activity replaces the whole list on resume
 * and on each change.
 */
package com.lanteren.xs.android.core.feature.editvariables

import androidx.lifecycle.ViewModel
import com.lanteren.xs.android.core.sampling.variables.Variable
import kotlinx.coroutines.flow.MutableStateFlow

class EditVariablesViewModel(variableList: List<Variable> = listOf()) : ViewModel() {
  val variables: MutableStateFlow<List<Variable>> = MutableStateFlow(variableList)

}
