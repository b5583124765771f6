/*
 * Collects a free-text issue description and gates the host's Next action on its length. The view
 * model's enableNext holds a navigation lambda when the text is longer than 10 characters, and
 * null otherwise. The value is set when navigation reaches this destination and after each text
 * edit, and navigating passes the current text on to the next step.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentDebugLogIssueDescriptionBinding
import kotlinx.coroutines.launch

class DebugLogIssueDescriptionFragment : Fragment(R.layout.fragment_debug_log_issue_description) {

    private val binding by viewBinding(FragmentDebugLogIssueDescriptionBinding::bind)
    internal val viewModel: DebugLogHostActivityViewModel by activityViewModels()

    private val listener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            // Binding is only read while a view exists.
            if (destination.id == R.id.debug_log_issue_description && view != null) {
                viewModel.showFinishButton.value = false
                // "Next" is only enabled once the description has more than 10 characters
                viewModel.enableNext.value = binding.sendDebugLogIssueDescriptionField.text.let { text ->
                    if (text.length > 10) {
                        { triggerNavigation(binding.sendDebugLogIssueDescriptionField.text.toString()) }
                    } else {
                        null
                    }
                }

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

        // CREATED ties the block to the view lifecycle, so it ends when the view is destroyed.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                binding.sendDebugLogIssueDescriptionField.doAfterTextChanged {
                    // A null Editable is skipped, which leaves the previous enableNext value in
                    // place.
                    it?.let {
                        viewModel.enableNext.value = if (it.length > 10) {
                            { triggerNavigation(binding.sendDebugLogIssueDescriptionField.text.toString()) }
                        } else {
                            null
                        }
                    }
                }
            }
        }

    }

    /**
     * Navigates to the next step with the given description as its argument.
     */
    fun triggerNavigation(issueDescription: String) {
        findNavController().navigate(DebugLogIssueDescriptionFragmentDirections.nextAction(issueDescription))
    }

}
