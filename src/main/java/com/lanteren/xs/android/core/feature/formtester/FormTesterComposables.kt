/*
 * Shows a scrollable list of forms inside a scaffold that has a back button in its top bar. The
 * screen collects the view model's form flow and draws one tappable row per form. Tapping a row
 * passes that form to the caller's callback, so the caller decides how the form is opened. The
 * preview wraps the screen in a themed sample.
 */
package com.lanteren.xs.android.core.feature.formtester

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.informedconsent.views.helper.lanterenTypography

@Preview("Default")
@Composable
fun FormItemPreview(){
    // Builds the view model directly with two sample forms so the preview has rows to draw.
    val model = FormTesterViewModel(listOf(FormData("Form 1", ""),
        FormData("Form 2", "")))
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(id = R.color.primary_color)),
        typography = lanterenTypography()
    ) {
        FormTesterScreen(viewModel = model, {}, {})
    }
}

@Composable
fun FormTesterScreen(viewModel: FormTesterViewModel, onBackPressed: () -> Unit, startFormActivity: (FormData) -> Unit) {
    // Collecting as state makes the screen recompose whenever the flow emits a new list.
    val forms = viewModel.forms.collectAsState()
    XSAppCompatHelper {
        Scaffold(
            topBar = {
                TopAppBar(
                    navigationIcon = {
                        IconButton(
                            onClick = onBackPressed
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null
                            )
                        }
                    },
                    title = { Text(text = "Forms") }
                )
            }
        ) { contentPadding ->
            Column(
                Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState())) {
                for(itemData in forms.value){
                    // Keying each row by form name lets its composition follow that form when the
                    // list reorders, rather than its position.
                    key(itemData.name) {
                        FormItem(data = itemData, onCLick = {startFormActivity.invoke(it)})
                    }
                }

            }
        }
    }
}

@Composable
fun FormItem(data: FormData, onCLick: (FormData) -> Unit){
    // Putting the clickable on the outer column makes the whole padded row the tap target, not
    // just the text.
    Column(Modifier.clickable { onCLick.invoke(data) }) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .fillMaxWidth()
        ) {
            Text(text = data.name, style = MaterialTheme.typography.h6)
        }

    }
}
