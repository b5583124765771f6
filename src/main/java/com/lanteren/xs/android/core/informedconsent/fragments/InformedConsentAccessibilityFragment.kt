/*
 * Shows the accessibility-permission page of the informed-consent flow as a Compose screen. Each
 * time the view is created, it writes the page title and the finish-button flag (taken from the
 * navigation argument) into the view model it shares with the activity, then hosts
 * AccessibilityView. The page's own view model comes from a custom factory: it reads a JSON set of
 * features from default shared preferences, renders their names as an HTML list inside the
 * description string, and records whether the accessibility setting is on. The view calls back
 * here to recheck that setting and to move on in whichever hosting activity is present.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentRevokedPermissionsActivity
import com.lanteren.xs.android.core.informedconsent.views.composables.AccessibilityView
import com.lanteren.xs.android.core.utils.PermissionUtil
import org.koin.android.ext.android.inject

class InformedConsentAccessibilityFragment : Fragment() {
    private val permissionUtil: PermissionUtil by inject()
    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()
    private val args: InformedConsentAccessibilityFragmentArgs by navArgs()

    // Builds the view model from the accessibility features stored in the default preferences
    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The TypeToken keeps the generic Set element type, so Gson builds FlowNodeData
            // objects instead of untyped maps.
            val listType = object : TypeToken<Set<FlowNodeData>>() {}.type
            val accessibilityFeatureList =
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("KEY_ACCESSIBILITY_FEATURES", "")
            val gson = Gson()
            // orEmpty turns a null parse result into an empty set, which leaves nodeNames empty
            // and the list out of the description.
            val parsedFeatureList = gson.fromJson<Set<FlowNodeData>?>(accessibilityFeatureList, listType).orEmpty()
            // Each item ends with its own break, so no separator is needed; features named A and B
            // give "<li><b>A</b></li><br><li><b>B</b></li><br>".
            val nodeNames = parsedFeatureList.joinToString(separator = "") {
                "<li><b>${it.name}</b></li><br>"
            }
            // The setting's state is read only once here, when the view model is created, while
            // later checks go through checkAccessibilitySetting. The unchecked cast relies on this
            // factory being passed only to the accessibilityViewModel delegate, which asks for
            // AccessibilityViewModel.
            return AccessibilityViewModel(
                permissionUtil.isAccessibilitySettingsOn(mContext = requireContext()),
                String.format(
                    getString(R.string.activate_accessibility_description),
                    nodeNames
                )
            ) as T
        }
    }

    private val accessibilityViewModel: AccessibilityViewModel by viewModels {
        factory
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // These values are rewritten on every view creation, so coming back to this page restores
        // its title and finish-button state in the shared activity view model.
        activityViewModel.title.value = getString(R.string.activate_accessibility_title)
        activityViewModel.showFinishButton.value = args.shouldFinish

        return ComposeView(requireContext()).apply {
            setContent {
                LanterenComposeTheme {
                    // checkAccessibilitySetting rereads the system setting on each call.
                    // triggerNavigation does nothing if the host is neither activity type, because
                    // the when has no else branch.
                    AccessibilityView(
                        accessibilityViewModel,
                        checkAccessibilitySetting = {
                            permissionUtil.isAccessibilitySettingsOn(
                                requireContext()
                            )
                        },
                        triggerNavigation = {
                            // Skip goes on as Next does, in either activity showing this page
                            when (val activity = requireActivity()) {
                                is InformedConsentActivity -> activity.triggerNavigation()
                                is InformedConsentRevokedPermissionsActivity -> activity.triggerNavigation()
                            }
                        }
                    )
                }
            }
        }
    }
}
