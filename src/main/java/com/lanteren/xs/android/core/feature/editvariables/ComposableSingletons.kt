/*
 * Keeps composable lambdas in single fields so each is built once and shared; two supply button
 * text and a white back-arrow icon, and two render the edit-variables screen and dialog with fixed
 * sample variables and no-op callbacks.
 */
package com.lanteren.xs.android.core.feature.editvariables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.sampling.variables.Variable

internal object ComposableSingletons {
  
  /**
   * The RowScope receiver lets it fill a content slot that requires one.
   */
  @JvmField
  val okButtonText: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(id = R.string.ok))
  }
  
  @JvmField
  val goBackIcon: @Composable (() -> Unit) = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      "go back",
      tint = Color.White,
    )
  }
  
  
  /**
   * Builds its own view model from two sample variables and passes true for the second flag, where
   * the activity passes false.
   */
  @JvmField
  val editVariablesScreenPreview: @Composable (() -> Unit) = {
    EditVariablesScreen(
      EditVariablesViewModel(
        variableList = listOf(
          Variable("TEST", "TEST", "STRING", false),
          Variable("TEST2", "12", "Integer", false),
        ),
      ),
      true,
      onBackPressed = { },
    )
  }
  
  @JvmField
  val editVariableDialogPreview: @Composable (() -> Unit) = {
    EditVariableDialog(
      Variable("TEST", "1234567890", "Integer", false),
      onDismiss = { },
      onConfirm = { })
  }
}
