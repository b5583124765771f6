/*
 * Shows a consent page that asks for background location permission. A web view lists the features
 * that need it, and a checkbox starts the system request. updateButton refreshes the checkbox, its
 * enabled state and the shared view model's enableNext from the real permission state. It runs on
 * view creation, on resume and after a permission result, so a grant made elsewhere shows up when
 * the page returns. The feature list comes from a Gson-encoded set in default shared preferences.
 * The shouldFinish navigation argument is copied into the activity view model.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentBackgroundLocationBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.utils.PermissionUtil
import org.koin.android.ext.android.inject
import java.lang.reflect.Type

class InformedConsentBackgroundLocation : Fragment(R.layout.webview_informedconsent_background_location) {

  private val permissionUtil: PermissionUtil by inject()
  val binding: WebviewInformedconsentBackgroundLocationBinding by viewBinding(WebviewInformedconsentBackgroundLocationBinding::bind)
  private val args: InformedConsentBackgroundLocationArgs by navArgs()
  private val activityViewModel by activityViewModels<InformedConsentActivityViewModel>()

  /**
   * Reads the real permission rather than trusting the checkbox. Granted means the box is checked,
   * disabled, and enableNext is true. Not granted means the box is unchecked, enabled, and
   * enableNext is false.
   */
  private fun updateButton(
    button: CheckBox = binding.grantBackgroundLocation
  ) {
    val hasPermission = permissionUtil.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, requireContext())
    button.isChecked = hasPermission
    button.isEnabled = !hasPermission
    activityViewModel.enableNext.value = hasPermission
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    when (requestCode) {
      PERMISSION_REQUEST_CODE -> {
        updateButton()
        // The checkbox is refreshed before the check, so a denial leaves it unchecked. Any denied
        // entry shows the error toast. An empty result array contains no denial and shows nothing.
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
          Toast.makeText(requireContext(), getString(R.string.grant_permissions_error), Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    updateButton()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // isPressed filters out the isChecked changes made in code by updateButton, so only a user tap
    // checking the box sends the request.
    binding.grantBackgroundLocation.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
      if (isChecked && buttonView.isPressed) {
        requestPermissions(
          arrayOf(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
          ),
          PERMISSION_REQUEST_CODE
        )
        Toast.makeText(requireContext(), R.string.grant_background_location_system_message, Toast.LENGTH_LONG).show()
      }
    }
    // The TypeToken keeps the generic Set<FlowNodeData> type, so Gson builds FlowNodeData elements
    // rather than untyped maps.
    val type: Type = object : TypeToken<Set<FlowNodeData>>() {}.type
    // An empty default makes Gson return null, which lists no features.
    val jsonList = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("KEY_BACKGROUND_LOCATION_FEATURES", "")
    val featuresList = Gson().fromJson<Set<FlowNodeData>?>(jsonList, type).orEmpty()

    // Each name becomes a bold list item followed by a line break. For features A and B this gives
    // "<li><b>A</b></li><br><li><b>B</b></li><br>". No features give an empty string.
    var features = ""
    featuresList.forEach {
      features += "<li><b>${it.name}</b></li><br>"
    }

    val description = getString(R.string.grant_background_location_description)
    // The feature markup fills the format placeholder in the description resource.
    val descriptionFeatures = String.format(description, features)
    // Zero alpha makes the web view transparent, so the layout behind it shows through.
    binding.webViewLayout.webViewPlaceholder.setBackgroundColor(0x00000000)
    binding.webViewLayout.webViewPlaceholder.loadData(descriptionFeatures, "text/html", "UTF-8")
    updateButton()
    activityViewModel.title.value = getString(R.string.background_location_title)
    // Runs the write only once the activity reaches the started state.
    requireActivity().lifecycleScope.launchWhenStarted {
      activityViewModel.showFinishButton.value = args.shouldFinish
    }
  }

  companion object {
    /**
     * Results with any other request code are ignored by onRequestPermissionsResult.
     */
    private const val PERMISSION_REQUEST_CODE = 0x01
  }
}
