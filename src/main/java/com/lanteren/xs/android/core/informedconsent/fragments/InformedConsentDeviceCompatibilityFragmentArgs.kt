/*
 * Holds the single navigation argument shouldFinish for the device compatibility fragment. It
 * converts that argument to and from a Bundle or a SavedStateHandle, always under the key
 * "shouldFinish". If the key is missing from either source, the value is false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentDeviceCompatibilityFragmentArgs(
  val shouldFinish: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["shouldFinish"] = this.shouldFinish
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentDeviceCompatibilityFragmentArgs {
      bundle.setClassLoader(InformedConsentDeviceCompatibilityFragmentArgs::class.java.classLoader)
      val __shouldFinish : Boolean
      // A missing key falls back to the declared default of false.
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentDeviceCompatibilityFragmentArgs(__shouldFinish)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentDeviceCompatibilityFragmentArgs {
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        // A key that is present but holds null is rejected with IllegalArgumentException rather
        // than defaulting, because the argument is a non-null boolean.
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentDeviceCompatibilityFragmentArgs(__shouldFinish)
    }
  }
}
