/*
 * Builds a Compose screen with a content area above a status line that says whether an
 * accessibility service is on. When it is off, the screen also shows buttons to skip or to open
 * the system accessibility settings. The view model's permissionState drives both the status text
 * and whether the buttons appear. When the settings screen returns, the caller's
 * checkAccessibilitySetting result is written back into that state, which recomposes the screen.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import android.content.Intent
import android.provider.Settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.fragments.AccessibilityViewModel
import com.lanteren.xs.android.core.ui.LanterenWebView

@Composable
fun AccessibilityView(
    viewModel: AccessibilityViewModel,
    content: @Composable ColumnScope.() -> Unit = {
        AndroidView(
            factory = { context ->
                LanterenWebView(context).apply {
                    areLinksEnabled = false
                    isProgressBarEnabled = false
                    isSwipeToRefreshEnabled = false
                    // A transparent background lets the screen's own background show through
                    // instead of the web view's default white.
                    setBackgroundColor(Color.Transparent.toArgb())
                    loadData(viewModel.html, "text/html", "UTF-8")
                }
            },
            modifier = Modifier
                .fillMaxSize()
        )
    },
    checkAccessibilitySetting: () -> Boolean,
    triggerNavigation: () -> Unit,
) {
    // Reading the state through a delegate makes this composable recompose whenever
    // permissionState changes, including the write made in the launcher callback below.
    val permissionState by viewModel.permissionState

    // Re-check the accessibility setting when returning from the system settings screen
    val startForResult = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The ActivityResult is ignored; the setting is read again through the callback and stored
        // in the view model's state.
        viewModel.permissionState.value = checkAccessibilitySetting()
    }

    Column(
        modifier = Modifier
            .padding(16.dp, 16.dp, 16.dp, 80.dp)
    ) {
        // Weight 1f gives the content all the height left after the divider and the status
        // section, which keeps that section at the bottom.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            content()
        }
        Divider(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 16.dp)
        )
        // Column showing button to accessibility settings
        Column {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(
                        if (permissionState) R.string.accessibility_service_enabled
                        else R.string.accessibility_service_disabled
                    ),
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 16.dp),
                    fontSize = 16.sp,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center
                )
            }
            // The buttons exist only while the service is off; once it is on, only the status text
            // remains and this view offers no navigation button.
            if (!permissionState) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Skipping calls triggerNavigation directly and leaves permissionState
                    // unchanged.
                    OutlinedButton(onClick = triggerNavigation) {
                        Text(text = stringResource(R.string.accessibility_service_skip))
                    }
                    OutlinedButton(onClick = { startForResult.launch(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }) {
                        Text(text = stringResource(R.string.accessibility_service_enable))
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AccessibilityViewPreviewTurnedOff() {
    // The preview passes empty html and swaps in an empty Box, so no web view is created; the
    // false check result matters only after returning from settings.
    AccessibilityView(
        viewModel = AccessibilityViewModel(false, ""),
        content = {
            Box(modifier = Modifier.fillMaxSize())
        },
        checkAccessibilitySetting = { false },
        triggerNavigation = {}
    )
}

@Preview
@Composable
fun AccessibilityViewPreviewTurnedOn() {
    // Starting with true shows only the enabled text, with no buttons.
    AccessibilityView(
        viewModel = AccessibilityViewModel(true, ""),
        content = {
            Box(modifier = Modifier.fillMaxSize())
        },
        checkAccessibilitySetting = { false },
        triggerNavigation = {}
    )
}
