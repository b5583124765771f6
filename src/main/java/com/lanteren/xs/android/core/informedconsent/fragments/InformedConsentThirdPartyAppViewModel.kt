/*
 * Holds the state and actions for one third-party app step. Through the installation repository,
 * it checks whether the app's package is present and asks for the install screen to be shown. It
 * also builds an explicit ACTION_SEND intent that passes the app's initial data as JSON.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json

class InformedConsentThirdPartyAppViewModel(
  val thirdPartyAppDescription: ThirdPartyDescription<*>,
  private val thirdPartyAppInstallationRepository: ThirdPartyAppInstallationRepository
) : ViewModel() {

  /**
   * This value is captured once, at construction. It changes only when a caller assigns a fresh
   * result, for example one from isPackageInstalled.
   */
  var isInstalled = mutableStateOf(
    thirdPartyAppInstallationRepository.isPackageInstalled(
      thirdPartyAppDescription.thirdPartyPackageName
    )
  )

  fun isPackageInstalled(): Boolean {
    return thirdPartyAppInstallationRepository.isPackageInstalled(
      thirdPartyAppDescription.thirdPartyPackageName
    )
  }

  val hasPermissions = mutableStateOf(false)

  fun showInstallAppScreen() {
    thirdPartyAppInstallationRepository.installApp(thirdPartyAppDescription.thirdPartyPackageName)
  }

  fun getPermissionIntent(): Intent {
    val sendIntent = Intent(Intent.ACTION_SEND)
    // The component class is the package name, a dot, and the activity name: package com.example
    // with activity Main gives the class com.example.Main.
    sendIntent.setClassName(
      thirdPartyAppDescription.thirdPartyPackageName,
      thirdPartyAppDescription.thirdPartyPackageName + "." +
        thirdPartyAppDescription.thirdPartyActivityName
    )
    sendIntent.putExtra(
      "Data",
      Json.encodeToString<ThirdPartyInitialData>(
        thirdPartyAppDescription.thirdPartyInitialData
      )
    )
    return sendIntent
  }
}
