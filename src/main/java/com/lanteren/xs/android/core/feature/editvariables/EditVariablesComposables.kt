/*
 * Builds the variable editor screen in Compose: a top bar that swaps its title for a search field,
 * a scrolling list of variables filtered by that field, and a dialog for changing one value.
 * EditVariablesScreen collects the view model's variables and draws one VariableItem per match.
 * Tapping a row stores it in selectedVariable, which brings up EditVariableDialog. Confirming
 * writes the new text into the Variables instance under that variable's name and clears the
 * selection, while dismissing only clears it. Search mode and the selection are remembered
 * locally, so both reset when the screen leaves the composition.
 */
package com.lanteren.xs.android.core.feature.editvariables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.informedconsent.views.helper.appBarTitleStyle
import com.lanteren.xs.android.core.informedconsent.views.helper.lanterenTypography
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables

/**
 * Shows the dialog with a sample variable under the app's primary colour and typography, for the
 * design-time preview.
 */
@Preview
@Composable
fun DialogPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography()
    ) {
        EditVariableDialog(
            variable = Variable("TEST", "1", "Integer", false),
            onDismiss = {},
            onConfirm = {}
        )
    }
}

/**
 * Shows a dialog whose text field starts with the variable's current value. Confirming hands the
 * edited text to onConfirm as a plain String and leaves the variable untouched, so the caller
 * decides where it is stored. The caller also controls visibility: the dialog stays up for as long
 * as the caller keeps composing it.
 */
@Composable
fun EditVariableDialog(
    variable: Variable,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // The onGloballyPositioned callback below asks for focus once the field exists.
    val contentFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // The state is remembered, so initialText is read only on first composition, and a later
    // change to variable.value does not overwrite what the user has typed.
    val variableValue = rememberTextFieldState(initialText = variable.value)

    // On dismissal the field gives up focus and the keyboard is hidden before onDismiss runs, so
    // the keyboard does not outlive the dialog.
    AlertDialog(
        onDismissRequest = { contentFocusRequester.freeFocus(); keyboardController?.hide(); onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(variableValue.text.toString())
                }
            ) {
                ComposableSingletons.okButtonText(this)
            }
        },
        title = {
            Column(
                modifier = Modifier.padding(8.dp)
            ) {
                // The title resource is used as a format pattern, and the variable name fills its
                // first placeholder.
                Text(text = String.format(stringResource(R.string.dialog_change_variable_title), variable.name))
                Spacer(modifier = Modifier.height(8.dp))
                BasicTextField(
                    state = variableValue,
                    modifier = Modifier
                        .testTag("input")
                        .focusRequester(contentFocusRequester)
                        // Focus the field and open the keyboard once it is laid out
                        .onGloballyPositioned {
                            // This callback can fire again after later layout passes, not just the
                            // first, and each time it repeats the focus and keyboard requests.
                            contentFocusRequester.requestFocus()
                            keyboardController!!.show()
                        }
                )
            }
        }
    )
}

/**
 * Renders only an empty Scaffold in the primary colour, not the editor screen itself.
 */
@Preview
@Composable
fun EditVariablesActivityPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color))
    ) {
        Scaffold { }
    }
}

/**
 * initialSearching sets only the starting search mode, and the top-bar toggle flips it afterwards.
 * onBackPressed is wired to the navigation icon.
 */
@Composable
fun EditVariablesScreen(
    viewModel: EditVariablesViewModel,
    initialSearching: Boolean = false,
    onBackPressed: () -> Unit
) {

    var isSearching by remember { mutableStateOf(initialSearching) }
    val searchState = rememberTextFieldState()
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Collected as Compose state, so each new list emitted by the view model recomposes the rows
    // below.
    val variables by viewModel.variables.collectAsState()
    // Holds the tapped row while the edit dialog is open, and is null otherwise.
    var selectedVariable by remember { mutableStateOf<Variable?>(null) }

    if (selectedVariable != null) {
        // selectedVariable is re-read with !! inside the callbacks because Kotlin cannot
        // smart-cast a delegated local var. On confirm, the value is written to whatever Variables
        // holds under that name, not to the row object that was tapped.
        EditVariableDialog(
            variable = selectedVariable!!,
            onDismiss = { selectedVariable = null },
            onConfirm = {
                Variables.getInstance().get(selectedVariable!!.name).value = it
                selectedVariable = null
            }
        )
    }

    // Keyed on isSearching, so this runs once at first composition and again on each toggle.
    // Closing the search clears the text, which makes the list show all variables again; the
    // search field leaves the composition with its focus.
    LaunchedEffect(isSearching) {
        if (isSearching) {
            focusRequester.requestFocus()
            keyboard!!.show()
        } else {
            searchState.clearText()
            keyboard!!.hide()
        }
    }

    XSAppCompatHelper {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        if (isSearching) {
                            // Shown in place of the title only while searching. The focusRequester
                            // is attached here, and the effect above requests focus only in that
                            // mode, when this field exists.
                            BasicTextField(
                                state = searchState,
                                modifier = Modifier.focusRequester(focusRequester),
                                textStyle = MaterialTheme.typography.h6.copy(color = Color.White),
                                cursorBrush = SolidColor(Color.White)
                            )
                        } else {
                            Text(
                                text = stringResource(R.string.control_service_variable_editor),
                                style = appBarTitleStyle()
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(
                            onClick = onBackPressed,
                            content = {
                                Icon(
                                    imageVector = Icons.Filled.ArrowBack,
                                    contentDescription = null,
                                )
                            }
                        )
                    },
                    actions = {
                        IconButton(
                            onClick = {
                                isSearching = !isSearching
                            }
                        ) {
                            Icon(
                                imageVector = if (isSearching) Icons.Filled.Close else Icons.Filled.Search,
                                contentDescription = "search for variable",
                                tint = Color.White
                            )
                        }
                    }
                )
            },
            content = { contentPadding ->
                Column(
                    modifier = Modifier
                        .padding(contentPadding)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Reading searchState.text here makes the list recompose on each keystroke.
                    // The match is a case-insensitive substring of the name, so an empty query
                    // keeps every variable, and typing "es" keeps TEST.
                    variables.filter {
                        it.name.contains(searchState.text, ignoreCase = true)
                    }.forEach { variable ->
                        key(variable.value) {
                            // The enclosing key is the variable's value, so a row whose value
                            // changes is treated as a new item and its composition is rebuilt.
                            VariableItem(
                                variable = variable,
                                onClick = { selectedVariable = it }
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws one tappable row: the name on the left, the value right-aligned on the right, then a 1dp
 * divider. Tapping anywhere in the column, divider included, passes this variable to onClick.
 */
@Composable
fun VariableItem(variable: Variable, onClick: (Variable) -> Unit) {
    Column(
        modifier = Modifier
            .clickable { onClick(variable) }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The two inner rows each take weight 0.5, so name and value split the width equally,
            // and a long name cannot push the value off screen.
            Row(modifier = Modifier.weight(0.5f)) {
                Text(text = variable.name)
            }
            Row(
                modifier = Modifier.weight(0.5f),
                horizontalArrangement = Arrangement.End
            ) {
                Text(text = variable.value)
            }
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(R.color.divider))
        )
    }
}
