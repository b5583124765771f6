/*
 * Holds the third-party destination's arguments: a required JSON description string and a
 * shouldFinish flag that defaults to false. toBundle and toSavedStateHandle always write both
 * keys. The readers require the description and throw IllegalArgumentException when it is missing
 * or null. When the shouldFinish key is absent, the readers fall back to false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentThirdPartyAppFragmentArgs(
  val thirdPartyAppDescription: String,
  val shouldFinish: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thirdPartyAppDescription", this.thirdPartyAppDescription)
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentThirdPartyAppFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.setClassLoader(InformedConsentThirdPartyAppFragmentArgs::class.java.getClassLoader())
      val thirdPartyAppDescription: String
      if (bundle.containsKey("thirdPartyAppDescription")) {
        thirdPartyAppDescription = bundle.getString("thirdPartyAppDescription")
               ?: throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }

      val shouldFinish: Boolean
      // An absent shouldFinish key gives the same false as the constructor default, so older
      // bundles without the flag still parse.
      if (bundle.containsKey("shouldFinish")) {
        shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        shouldFinish = false
      }

      return InformedConsentThirdPartyAppFragmentArgs(thirdPartyAppDescription, shouldFinish)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InformedConsentThirdPartyAppFragmentArgs {
      // The description is checked first, so a handle missing it fails before shouldFinish is
      // looked at.
      if (savedStateHandle.contains("thirdPartyAppDescription")) {
        val thirdPartyAppDescription = savedStateHandle.get<String>("thirdPartyAppDescription")
               ?: throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value")
        val shouldFinish: Boolean
        // A present key holding null throws, unlike an absent key, which yields false; for
        // example, {"shouldFinish": null} fails, while a handle with no such key gives false.
        if (savedStateHandle.contains("shouldFinish")) {
          val storedShouldFinish = savedStateHandle.get<Boolean?>("shouldFinish")
                 ?: throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
          shouldFinish = storedShouldFinish
        } else {
          shouldFinish = false
        }

        return InformedConsentThirdPartyAppFragmentArgs(thirdPartyAppDescription, shouldFinish)
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }
    }
  }
}
