/*
 * Holds the two navigation arguments for the couple-sensor screen and converts them to and from a
 * Bundle or a SavedStateHandle, using the same string keys in both directions. Both readers
 * require algorithmId and throw IllegalArgumentException when it is absent, while a missing
 * shouldFinish falls back to false. A caller builds an instance and passes toBundle() as
 * destination arguments, and the receiving side rebuilds the same values with fromBundle or
 * fromSavedStateHandle.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class InformedConsentCoupleSensorFragmentArgs(
  public val algorithmId: Int,
  public val shouldFinish: Boolean = false
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("algorithmId", this.algorithmId)
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("algorithmId", this.algorithmId)
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InformedConsentCoupleSensorFragmentArgs {
      bundle.classLoader = InformedConsentCoupleSensorFragmentArgs::class.java.classLoader
      val __algorithmId : Int
      // The key is checked first because getInt returns 0 for a missing key, which would hide an
      // absent argument.
      if (bundle.containsKey("algorithmId")) {
        __algorithmId = bundle.getInt("algorithmId")
      } else {
        throw IllegalArgumentException("Required argument \"algorithmId\" is missing and does not have an android:defaultValue")
      }
      val __shouldFinish : Boolean
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        // Matches the constructor default, so a bundle holding only algorithmId 3 yields (3,
        // false).
        __shouldFinish = false
      }
      return InformedConsentCoupleSensorFragmentArgs(__algorithmId, __shouldFinish)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentCoupleSensorFragmentArgs {
      val __algorithmId : Int?
      if (savedStateHandle.contains("algorithmId")) {
        __algorithmId = savedStateHandle["algorithmId"]
        // A handle can map a key to null, so a present-but-null entry is rejected apart from a
        // missing key.
        if (__algorithmId == null) {
          throw IllegalArgumentException("Argument \"algorithmId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"algorithmId\" is missing and does not have an android:defaultValue")
      }
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        // Missing here also means false; present-but-null still throws above.
        __shouldFinish = false
      }
      return InformedConsentCoupleSensorFragmentArgs(__algorithmId, __shouldFinish)
    }
  }
}
