package com.lanteren.xs.android.core.informedconsent.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.WebviewBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.rey.material.util.ThemeUtil

/**
 * Shows a web view with the informed consent form of the study, which the user should read
 * carefully. The HTML content is passed in as a navigation argument.
 * The next button is enabled from the start.
 */
class InformedConsentStudyDefinedFragment : Fragment(R.layout.webview) {

  private val args: InformedConsentStudyDefinedFragmentArgs by navArgs()
  private val binding: WebviewBinding by viewBinding(WebviewBinding::bind)
  private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.webViewPlaceholder.apply {
      // This cast requires the web view's parent to be a RelativeLayout; any other parent throws
      // ClassCastException.
      val params = (layoutParams as RelativeLayout.LayoutParams)
      // Every side gets 16 dp, except the bottom, which gets 16 + 80 = 96 dp of extra space.
      params.setMargins(
        ThemeUtil.dpToPx(requireContext(), 16),
        ThemeUtil.dpToPx(requireContext(), 16),
        ThemeUtil.dpToPx(requireContext(), 16),
        ThemeUtil.dpToPx(requireContext(), 16 + 80)
      )
      setBackgroundColor(Color.TRANSPARENT)
      // The HTML comes only from the navigation argument and is read as UTF-8 text/html.
      loadData(args.studyInformedConsentHtml, "text/html", "UTF-8")
    }

    activityViewModel.apply {
      title.value = getString(R.string.informed_consent_title)
      // Next is enabled at once because this page only needs to be read.
      enableNext.value = true
    }
  }
}
