/*
 * Carries the fragment's single shouldFinish flag and converts it to and from a Bundle or a
 * SavedStateHandle under the key "shouldFinish". When either source lacks the key, reading falls
 * back to false, which matches the constructor default.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentAccessibilityFragmentArgs(
    val shouldFinish: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentAccessibilityFragmentArgs {
      bundle.classLoader =
          InformedConsentAccessibilityFragmentArgs::class.java.classLoader
      val __shouldFinish : Boolean
      // A bundle without the key yields false, so the fragment works even when no argument was
      // passed.
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentAccessibilityFragmentArgs(__shouldFinish)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentAccessibilityFragmentArgs {
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        // If the key is present but holds null, an exception is thrown because the flag is a
        // non-null boolean; only an absent key falls back to false.
        __shouldFinish = savedStateHandle["shouldFinish"]
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentAccessibilityFragmentArgs(__shouldFinish)
    }
  }
}
