/*
 * Converts the consent screen's single argument between a typed object and either a Bundle or a
 * SavedStateHandle. Every direction uses the same key string, so renaming it means changing each
 * occurrence together. Reading throws IllegalArgumentException when the key is absent or holds
 * null, but an empty string passes through, and the fragment checks for that case itself.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Arguments for the lanteren consent screen; the HTML is required and may never be null.
 */
data class InformedConsentLanterenFragmentArgs(
  val lanterenInformedConsentHtml: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("lanterenInformedConsentHtml", this.lanterenInformedConsentHtml)
    return result
  }

  /**
   * This mirrors toBundle with the same key, so fromSavedStateHandle can read the value back.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("lanterenInformedConsentHtml", this.lanterenInformedConsentHtml)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentLanterenFragmentArgs {
      // The class loader is set before any read, so the Bundle unparcels its contents with this
      // class's loader.
      bundle.classLoader = InformedConsentLanterenFragmentArgs::class.java.classLoader
      val __lanterenInformedConsentHtml : String?
      if (bundle.containsKey("lanterenInformedConsentHtml")) {
        __lanterenInformedConsentHtml = bundle.getString("lanterenInformedConsentHtml")
        // A key that is present but holds null is rejected separately from a missing key, so each
        // case gets its own message.
        if (__lanterenInformedConsentHtml == null) {
          throw IllegalArgumentException("Argument \"lanterenInformedConsentHtml\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lanterenInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentLanterenFragmentArgs(__lanterenInformedConsentHtml)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentLanterenFragmentArgs {
      // Unlike fromBundle, no class loader is set here, because the handle holds values rather
      // than a parcel.
      val __lanterenInformedConsentHtml : String?
      if (savedStateHandle.contains("lanterenInformedConsentHtml")) {
        __lanterenInformedConsentHtml = savedStateHandle["lanterenInformedConsentHtml"]
        if (__lanterenInformedConsentHtml == null) {
          throw IllegalArgumentException("Argument \"lanterenInformedConsentHtml\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lanterenInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentLanterenFragmentArgs(__lanterenInformedConsentHtml)
    }
  }
}
