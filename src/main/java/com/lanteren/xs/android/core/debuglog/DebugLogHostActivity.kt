/*
 * Hosts the debug-log screens in a Compose frame that wraps a navigation host fragment. The
 * frame's title, last-step state and next-click action are read from
 * DebugLogHostActivityViewModel, so a change to that state redraws the frame. Back presses from
 * the system and from the frame's back button both go through one callback, which hides the finish
 * button and pops the navigation back stack.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.lanteren.xs.android.core.databinding.SendDebugLogsFragmentContainerBinding
import com.lanteren.xs.android.core.informedconsent.composable.LanterenNavigation
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme

class DebugLogHostActivity : FragmentActivity() {

    /**
     * Stays null until the binding callback runs; a back press before then pops nothing, and
     * because null is not false the activity does not finish.
     */
    private var navController: NavController? = null
    private val viewModel by viewModels<DebugLogHostActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Runs on every back press, including the one that finishes the activity.
                viewModel.showFinishButton.value = false
                // leave the activity once the navigation back stack is exhausted
                if (navController?.popBackStack() == false) {
                    finish()
                }
            }
        })
        setContent {
            LanterenComposeTheme {
                val showNextButton = viewModel.showFinishButton.value
                val enableNext = viewModel.enableNext.value
                val title = viewModel.title.value
                LanterenNavigation(
                    viewBindingFactory = SendDebugLogsFragmentContainerBinding::inflate,
                    title = title,
                    isLastStep = showNextButton,
                    finishIcon = Icons.Filled.Close,
                    onBackClick = {
                        onBackPressedDispatcher.onBackPressed()
                    },
                    onNextClick = enableNext
                ) {
                    // Taken from the fragment in the binding's navHostFragment container each time
                    // this callback runs.
                    navController =
                        (it.navHostFragment.getFragment() as NavHostFragment).navController
                }
            }
        }
    }
}
