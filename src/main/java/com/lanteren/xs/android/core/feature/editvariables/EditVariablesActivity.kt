package com.lanteren.xs.android.core.feature.editvariables

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import java.util.Observer

class EditVariablesActivity : ComponentActivity() {
  private val variablesSingleton: Variables = Variables.getInstance()
  private val viewModel: EditVariablesViewModel by viewModels()
  /**
   * Any change to the shared variables replaces the whole list with fresh copies of them, so the
   * state flow sees a new value; the screen writes its edits to the shared variables by name.
   */
  private val observer = Observer { _, _ ->
    viewModel.variables.value = variablesSingleton.variables.map { Variable(it.name, it.value, it.type, false) }
  }
  
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContent {
      LanterenComposeTheme {
        EditVariablesScreen(
          viewModel,
          false,
          onBackPressed = { onBackPressedDispatcher.onBackPressed() }
        )
      }
    }
  }
  
  override fun onPause() {
    super.onPause()
    // Stops listening while paused; onResume registers again, so the observer is attached at most
    // once.
    variablesSingleton.deleteObserver(observer)
  }
  
  override fun onResume() {
    super.onResume()
    variablesSingleton.addObserver(observer)
    // Reloads right after registering, since changes made while paused never reached the observer.
    viewModel.variables.value = variablesSingleton.variables.map { Variable(it.name, it.value, it.type, false) }
  }
}
