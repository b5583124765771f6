/*
 * Carries the overview screen's single required argument, a description string, between a Bundle
 * or SavedStateHandle and a typed value. toBundle and toSavedStateHandle write it under the key
 * thirdPartyAppDescription. fromBundle and fromSavedStateHandle read that same key back and reject
 * a missing key or a null value with IllegalArgumentException.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class InformedConsentThirdPartyAppOverviewFragmentArgs(
  public val thirdPartyAppDescription: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["thirdPartyAppDescription"] = this.thirdPartyAppDescription
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InformedConsentThirdPartyAppOverviewFragmentArgs {
      // Sets the class loader before any read, so values in the bundle can be unparceled with this
      // app's classes.
      bundle.setClassLoader(InformedConsentThirdPartyAppOverviewFragmentArgs::class.java.classLoader)
      val __thirdPartyAppDescription : String?
      if (bundle.containsKey("thirdPartyAppDescription")) {
        __thirdPartyAppDescription = bundle.getString("thirdPartyAppDescription")
        if (__thirdPartyAppDescription == null) {
          throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentThirdPartyAppOverviewFragmentArgs(__thirdPartyAppDescription)
    }

    @JvmStatic
    public
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentThirdPartyAppOverviewFragmentArgs {
      val __thirdPartyAppDescription : String?
      if (savedStateHandle.contains("thirdPartyAppDescription")) {
        // For example, calling toSavedStateHandle on an instance holding "x" and passing the
        // result here returns an equal instance, because the class is a data class compared by its
        // one field.
        __thirdPartyAppDescription = savedStateHandle["thirdPartyAppDescription"]
        if (__thirdPartyAppDescription == null) {
          throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentThirdPartyAppOverviewFragmentArgs(__thirdPartyAppDescription)
    }
  }
}
