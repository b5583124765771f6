/*
 * Holds the shouldFinish navigation argument for the background location screen. It converts the
 * argument to and from a Bundle or a SavedStateHandle under the key "shouldFinish". Both readers
 * use false when the key is absent, so the flag stays off unless a caller sets it.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class InformedConsentBackgroundLocationArgs(
  public val shouldFinish: Boolean = false
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InformedConsentBackgroundLocationArgs {
      bundle.setClassLoader(InformedConsentBackgroundLocationArgs::class.java.classLoader)
      val __shouldFinish : Boolean
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentBackgroundLocationArgs(__shouldFinish)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentBackgroundLocationArgs {
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        // A SavedStateHandle can store an explicit null under the key. That case throws instead of
        // defaulting, since the argument is a non-null Boolean.
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentBackgroundLocationArgs(__shouldFinish)
    }
  }
}
