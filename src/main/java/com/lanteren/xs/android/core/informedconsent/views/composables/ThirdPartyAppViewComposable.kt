/*
 * Shows the informed-consent step in which the participant must install a third-party app and, if
 * its description asks for it, grant that app's permissions. The view model holds the state as
 * mutable values, isInstalled and hasPermissions, and this composable both reads and writes them.
 * The install flag is re-checked through isPackageInstalled on every ON_RESUME. The permission
 * flag is set from the result code of the permission intent. Each checkbox is enabled only while
 * unchecked, so a tap starts the matching action and the state that comes back decides whether the
 * box becomes checked.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import android.app.Activity

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.lanteren.thirdparty.AudioClassifierInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

@Composable
fun ThirdPartyAppView(
    model: InformedConsentThirdPartyAppViewModel
) {
    Column(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 24.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    )
    {
        val installed = model.isInstalled
        val hasPermission = model.hasPermissions
        // The launcher has to be registered during composition, before any click calls launch. Any
        // result other than RESULT_OK, a cancel included, sets hasPermission to false.
        val startForResult = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            hasPermission.value = result.resultCode == Activity.RESULT_OK
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // The effect is keyed on lifecycleOwner, so the observer is registered again if the owner
        // changes. Removing it in onDispose stops writes to installed once this view leaves
        // composition. ON_RESUME also fires when the user returns from the install screen, which
        // is how the install box learns that the app now exists.
        DisposableEffect (key1 = lifecycleOwner, effect = {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    installed.value = model.isPackageInstalled()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        })
            Text(
                text = "You are starting a study which uses a enhancement delivered by the following third party app(s) developed by lanteren:",
                modifier = Modifier.padding(bottom = 16.dp),
            )
            Text(
                text = model.thirdPartyAppDescription.thirdPartyDescription,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            // The instruction string is formatted with thirdPartyName as its argument.
            Text(
                text = stringResource(R.string.third_party_app_instructions, model.thirdPartyAppDescription.thirdPartyName),
                modifier = Modifier.padding(bottom = 16.dp),
            )

            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The new checked value passed to the callback is ignored. The box becomes checked
                // only when installed.value changes on a later resume.
                LanterenCheckBox(
                    installed.value,
                    onCheckedChange = { model.showInstallAppScreen() },
                )
                Text(
                    text = stringResource(R.string.third_party_install_app),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // The permission row is shown only when needsPermission is true. Otherwise
            // hasPermission is never shown here and never updated here.
            if (model.thirdPartyAppDescription.needsPermission) {
                // Whenever the study groups requires third party app permissions we need to make sure
                // the user has granted those permissions
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tap launches the view model's permission intent. The box then reflects
                    // only the result code delivered to startForResult.
                    LanterenCheckBox(
                        hasPermission.value,
                        { startForResult.launch(model.getPermissionIntent())}
                    )
                    Text(
                        text = stringResource(R.string.grant_permissions),
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
            }
    }
}

/**
 * Draws a checkbox whose tap target is not forced to the minimum interactive size. Setting enabled
 * to the opposite of checked makes a checked box inert, so the user cannot undo a completed step
 * here, and a checked box is always drawn in its disabled colors.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun LanterenCheckBox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
){
    //Note: This is needed as a hack because we apply a scaling filter on the checkbox
    //      Therefore the checkbox uses unbound pixel values but with the touchTarget of 48.dp
    //      this means the touchTarget would be translated; to account for this we limit the
    //      touchTarget here.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .scale(0.9037f),
            enabled = !checked,
            colors = CheckboxDefaults.colors(
                uncheckedColor = Color(100, 100, 100),
                disabledColor = Color(211, 211, 211)
            )
        )
    }
}

@Preview
@Composable
fun ThirdPartyAppViewPreview(

) {
    // The preview builds a real view model with an installation repository over
    // LocalContext.current, so its install state comes from the preview's context rather than from
    // fixed values.
    ThirdPartyAppView(
        InformedConsentThirdPartyAppViewModel(
            thirdPartyAppDescription = ThirdPartyDescription(
                thirdPartyName = "TEST",
                thirdPartyDescription = "This app records audio and classifies the audio input.",
                "",
                "",
                true,
                AudioClassifierInitialData()
            ),
            thirdPartyAppInstallationRepository = ThirdPartyAppInstallationRepository(LocalContext.current)
        )
    )
}
