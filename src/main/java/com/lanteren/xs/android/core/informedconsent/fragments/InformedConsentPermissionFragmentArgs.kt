/*
 * Holds the arguments for a navigation destination: a required array of permission strings and a
 * shouldFinish flag that defaults to false. toBundle and toSavedStateHandle write both values
 * under the keys "permissions" and "shouldFinish". fromBundle and fromSavedStateHandle read them
 * back under the same keys, so those keys must match across all four methods.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentPermissionFragmentArgs(
  val permissions: Array<String>,
  val shouldFinish: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putStringArray("permissions", this.permissions)
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("permissions", this.permissions)
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentPermissionFragmentArgs {
      // Points the bundle at this class's loader before any value is read from it.
      bundle.classLoader = InformedConsentPermissionFragmentArgs::class.java.classLoader
      val __permissions : Array<String>
      // There is no fallback for permissions: a missing key or a stored null array both throw
      // IllegalArgumentException.
      if (bundle.containsKey("permissions")) {
        __permissions = bundle.getStringArray("permissions") ?:
            throw IllegalArgumentException("Argument \"permissions\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"permissions\" is missing and does not have an android:defaultValue")
      }
      val __shouldFinish : Boolean
      // An absent key yields false, the same default as the constructor.
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentPermissionFragmentArgs(__permissions, __shouldFinish)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentPermissionFragmentArgs {
      // The SavedStateHandle path follows the same rules as fromBundle, with nullable locals
      // checked explicitly after each get.
      val __permissions : Array<String>?
      if (savedStateHandle.contains("permissions")) {
        __permissions = savedStateHandle.get("permissions")
        if (__permissions == null) {
          throw IllegalArgumentException("Argument \"permissions\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"permissions\" is missing and does not have an android:defaultValue")
      }
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        // A shouldFinish key that is present but holds null throws here, while a missing key falls
        // back to false below.
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentPermissionFragmentArgs(__permissions, __shouldFinish)
    }
  }
}
