/*
 * Shows the debug-log consent text in a WebView and, each time navigation reaches this
 * destination, sets the shared activity view model so the finish button is hidden and Next
 * performs the next action. The destination listener is added when the view is created and removed
 * when the view is destroyed.
 */
package com.lanteren.xs.android.core.debuglog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentDebugLogInformedConsentBinding

class DebugLogInformedConsentFragment: Fragment(R.layout.fragment_debug_log_informed_consent){

    private val binding by viewBinding(FragmentDebugLogInformedConsentBinding::bind)
    private val viewModel: DebugLogHostActivityViewModel by activityViewModels()

    /**
     * Every destination change of the controller calls this, but it acts only on this fragment's
     * destination; a non-null enableNext lambda is what makes Next usable on this step.
     */
    private val listener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            if (destination.id == R.id.debug_log_informed_consent) {
                viewModel.showFinishButton.value = false
                viewModel.enableNext.value = {findNavController().navigate(DebugLogInformedConsentFragmentDirections.nextAction())}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        findNavController().removeOnDestinationChangedListener(listener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findNavController().addOnDestinationChangedListener(listener)

        binding.debugLogsConsentWebview.apply {
            // The background is transparent so the layout behind the WebView shows through the
            // HTML text.
            setBackgroundColor(Color.TRANSPARENT)
            settings.javaScriptEnabled = false
            loadData(getString(R.string.debug_logs_consent), "text/html", "UTF-8")
        }
    }
}
