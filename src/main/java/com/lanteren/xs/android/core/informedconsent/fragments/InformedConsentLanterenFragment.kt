/*
 * Shows the lanteren informed consent HTML from the navigation arguments in a web view whose links
 * open outside it, and offers a switch for crash reporting. The switch reads and writes the
 * crash_report flag in the default shared preferences, and each change also turns Crashlytics
 * collection on or off. On each view creation the activity-scoped view model gets the screen title
 * and has next enabled, so the hosting activity's controls follow this step.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentLanterenBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel

class InformedConsentLanterenFragment : Fragment(R.layout.webview_informedconsent_lanteren) {
  private val viewModel: InformedConsentActivityViewModel by activityViewModels()
  private val binding: WebviewInformedconsentLanterenBinding by viewBinding(WebviewInformedconsentLanterenBinding::bind)
  private val args: InformedConsentLanterenFragmentArgs by navArgs()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.webViewLayout.webViewPlaceholder.areLinksEnabled = true
    binding.webViewLayout.webViewPlaceholder.openLinksOutsideOfWebview = true
    val color = 0
    binding.webViewLayout.webViewPlaceholder.setBackgroundColor(color)
    // With empty HTML nothing is loaded and the switch gets no listener, so toggling it changes
    // neither the preference nor Crashlytics.
    if (args.lanterenInformedConsentHtml.isNotEmpty()) {
      binding.webViewLayout.webViewPlaceholder.loadData(
          args.lanterenInformedConsentHtml,
          "text/html",
          "UTF-8"
      )
      // This defaults to true when the flag has never been stored.
      binding.crashSwitch.isChecked =
          PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("crash_report",
              true)
      binding.crashSwitch.setOnCheckedChangeListener { _, isChecked ->
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = pref.edit()
        editor.putBoolean("crash_report", isChecked)
        // commit writes the flag synchronously, before collection is switched to match.
        editor.commit()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isChecked)
      }
    }
    if (lanterenXS.getInstance().flavorHasPermission().not()) {
      // INVISIBLE keeps the switch's space in the layout, unlike GONE.
      binding.crashSwitch.visibility = View.INVISIBLE
    }
    viewModel.apply {
      title.value = getString(R.string.informed_consent_title)
      enableNext.value = true
    }
  }
}
