/*
 * Shows a third-party app step of informed consent. It parses the JSON app description from its
 * navigation arguments, publishes the app name as the shared activity title, and renders a Compose
 * view bound to a Koin view model built from that same description. Each time the fragment
 * resumes, it recomputes whether the activity's Next control is enabled.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.views.composables.ThirdPartyAppView
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class InformedConsentThirdPartyAppFragment : Fragment() {
  private val args: InformedConsentThirdPartyAppFragmentArgs by navArgs<InformedConsentThirdPartyAppFragmentArgs>()

  // The view model is created with the decoded third-party app description as its parameter
  private val viewModel: InformedConsentThirdPartyAppViewModel by viewModel {
    // The lambda runs only when the view model is first created, and the description is parsed
    // again in onCreateView; malformed JSON throws from either decode.
    parametersOf(Json.decodeFromString<ThirdPartyDescription<ThirdPartyInitialData>>(args.thirdPartyAppDescription))
  }

  private val activityViewModel: InformedConsentActivityViewModel by activityViewModels<InformedConsentActivityViewModel>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val thirdPartyInfo: ThirdPartyDescription<ThirdPartyInitialData> =
        Json.decodeFromString<ThirdPartyDescription<ThirdPartyInitialData>>(args.thirdPartyAppDescription)

    // The title is written to the activity-scoped view model so the hosting activity can show this
    // app's name.
    this.activityViewModel.title.value = thirdPartyInfo.thirdPartyName

    return ComposeView(this.requireContext()).apply {
      setContent {
        LanterenComposeTheme {
          ThirdPartyAppView(viewModel)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Next is enabled only when both checks are true; for example, installed but without
    // permissions gives false.
    this.activityViewModel.enableNext.value = viewModel.isInstalled.value && viewModel.hasPermissions.value
  }
}
