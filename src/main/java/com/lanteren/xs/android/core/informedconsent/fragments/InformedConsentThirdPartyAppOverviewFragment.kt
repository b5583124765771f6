/*
 * Shows the third-party app overview step. When its view is created, it sets the title and enables
 * the next action on the view model it shares with the activity. It then reads a JSON list of
 * third-party descriptions from the default shared preferences and renders their names as bold
 * HTML list items inside a themed Compose screen.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.views.composables.ThirdPartyOverview
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json

class InformedConsentThirdPartyAppOverviewFragment : Fragment() {
  private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // The view model is scoped to the activity, so the title and next flag written here are shared
    // with everything else that uses that activity's view model.
    activityViewModel.title.value = getString(R.string.third_party_app_overview_title)
    activityViewModel.enableNext.value = true
    // For two entries named A and B, this yields "<li><b>A</b></li></br><li><b>B</b></li>", which
    // then fills the placeholder of the overview description string.
    val features = Json.decodeFromString<List<ThirdPartyDescription<ThirdPartyInitialData>>>(
      PreferenceManager.getDefaultSharedPreferences(requireContext())
        .getString("KEY_THIRD_PARTY_APP_FEATURES", "") ?: ""
    )
      .joinToString("</br>") { "<li><b>${it.thirdPartyName}</b></li>" }
    return ComposeView(requireContext()).apply {
      setContent {
        // Compose content is wrapped in the app theme before the overview is drawn.
        LanterenComposeTheme {
          ThirdPartyOverview(getString(R.string.third_party_app_overview_description, features))
        }
      }
    }
  }
}
