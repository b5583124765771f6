/*
 * Builds the control-study screen: a Compose scaffold with an overflow menu in the app bar, and a
 * body that inflates a view-binding layout holding fragments. The view model supplies the flag
 * that decides whether the app bar gets a back action. The menu entries are picked from the
 * lanterenXS singleton's sampling, preparation and config flags. Window flags from the singleton
 * are applied on creation and again on every resume, and the hardware back key is swallowed.
 */
package com.lanteren.xs.android.core.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.FragmentActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.ControlServiceFragmentContainerViewBinding
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.feature.editvariables.EditVariablesActivity
import com.lanteren.xs.android.core.feature.formtester.FormTesterActivity
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import timber.log.Timber

class ControlServiceActivity : FragmentActivity() {

    /**
     * Scoped to the activity by viewModels(), so its back-button state is kept across
     * configuration changes instead of being rebuilt with each recreated activity.
     */
    private val viewModel : ControlServiceActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.log(Log.INFO, "creating ${ControlServiceActivity::class.java}")

        // Applied before the content is set, and onResume applies it again so the flags still hold
        // after returning from another activity.
        lanterenXS.getInstance().setWindowFlags(window)

        setContent {
            // Holding the State object rather than its value lets the app bar read .value inside
            // composition, so it follows any change to that state.
            val showBackButton = viewModel.showBackButton

            // remember keeps the menu's open flag across recompositions; without it every
            // recomposition would reset the menu to closed.
            val menuExpanded = remember { mutableStateOf(false) }

            LanterenComposeTheme {
                XSAppCompatHelper {
                    // When showBackButton is true, the navigation click calls onBackPressed
                    // directly, which does not pass through the onKeyDown swallowing below; when
                    // false, onNavClick is null. The navigation icon slot holds the overflow
                    // toggle and the DropdownMenu anchored to it.
                    Scaffold(
                        topBar = {
                            XSAppCompatAppBar(
                                title = stringResource(R.string.title_control_study),
                                onNavClick = if (showBackButton.value) {
                                    ::onBackPressed
                                } else null,
                                navIcon = {
                                    IconButton(onClick = { menuExpanded.value = !menuExpanded.value }, content = backIcon)

                                    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }, modifier = Modifier.align(Alignment.Top)) {

                                        // These flags are read from the singleton while the menu
                                        // content composes, not from Compose state, so a later
                                        // change is not observed by Compose on its own. The
                                        // variable editor needs both running sampling and its
                                        // config switch.
                                        val showVariableEditor = (lanterenXS.getInstance().isSamplingRunning && lanterenXS.getInstance().config.variableEditor)
                                        // This flag gates the Debug log entry, which appears once
                                        // isPrepared is true.
                                        val showConfigEditor = lanterenXS.getInstance().isPrepared
                                        val showFormTester = (lanterenXS.getInstance().isSamplingRunning && lanterenXS.getInstance().config.formTester)

                                        // opens the system settings page of this app
                                        DropdownMenuItem(content = dropdownItem1, onClick = {
                                            menuExpanded.value = false

                                            val uri: Uri = Uri.parse("package:$packageName")
                                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
                                        })

                                        if (showConfigEditor) {
                                            // Each item closes the menu before launching its
                                            // activity, so the dropdown is not still open when the
                                            // user returns.
                                            DropdownMenuItem(content = dropdownItem2, onClick = {
                                                menuExpanded.value = false

                                                val intent = Intent(applicationContext, DebugLogHostActivity::class.java)

                                                startActivity(intent)
                                            })
                                        }

                                        if (showVariableEditor) {
                                            DropdownMenuItem(content = dropdownItem3, onClick = {
                                                menuExpanded.value = false
                                                startActivity(Intent(this@ControlServiceActivity, EditVariablesActivity::class.java))
                                            })
                                        }

                                        if (showFormTester) {
                                            DropdownMenuItem(content = dropdownItem4, onClick = {
                                                menuExpanded.value = false
                                                startActivity(Intent(this@ControlServiceActivity, FormTesterActivity::class.java))
                                            })
                                        }
                                    }
                                }
                            )
                        }
                    ) { paddingValues ->
                        XSFragmentHolderM2 {
                            // The Scaffold's paddingValues keep the inflated fragment container
                            // below the top bar instead of under it.
                            AndroidViewBinding(ControlServiceFragmentContainerViewBinding::inflate, Modifier.padding(paddingValues))
                        }
                    }
                }
            }
        }
    }

    // swallow the back key so the activity cannot be left with it
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        // Runs before super.onResume(), so the flags are reapplied each time the activity returns
        // to the foreground.
        lanterenXS.getInstance().setWindowFlags(window)
        super.onResume()
    }
}

/**
 * Top-level composable lambdas passed as slot content; this one draws the MoreVert icon for the
 * menu button.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MoreVert, contentDescription = null)
}

/**
 * The menu labels are fixed strings, unlike the title, which comes from a string resource.
 */
private val dropdownItem1: @Composable RowScope.() -> Unit = {
    Text("App info")
}

private val dropdownItem2: @Composable RowScope.() -> Unit = {
    Text("Debug log")
}

private val dropdownItem3: @Composable RowScope.() -> Unit = {
    Text("Edit variables")
}

/**
 * Label for the entry that opens FormTesterActivity, shown only while sampling runs and the form
 * tester config switch is on.
 */
private val dropdownItem4: @Composable RowScope.() -> Unit = {
    Text("Form tester")
}
