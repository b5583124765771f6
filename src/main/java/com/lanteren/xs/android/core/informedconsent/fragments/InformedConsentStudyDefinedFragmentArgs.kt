/*
 * Carries one required HTML string between navigation destinations and converts it to and from a
 * Bundle or a SavedStateHandle under the key "studyInformedConsentHtml". The writers always store
 * the string. The companion readers throw IllegalArgumentException when the key is absent or holds
 * null, so a round trip only succeeds for a non-null string.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentStudyDefinedFragmentArgs(
  val studyInformedConsentHtml: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("studyInformedConsentHtml", this.studyInformedConsentHtml)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("studyInformedConsentHtml", this.studyInformedConsentHtml)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentStudyDefinedFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.setClassLoader(InformedConsentStudyDefinedFragmentArgs::class.java.getClassLoader())
      val studyInformedConsentHtml: String
      // A missing key and a key stored with a null value both fail, but with different messages,
      // which helps tell the two cases apart.
      if (bundle.containsKey("studyInformedConsentHtml")) {
        studyInformedConsentHtml = bundle.getString("studyInformedConsentHtml")
               ?: throw IllegalArgumentException("Argument \"studyInformedConsentHtml\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"studyInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }

      return InformedConsentStudyDefinedFragmentArgs(studyInformedConsentHtml)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InformedConsentStudyDefinedFragmentArgs {
      // This reader does the same presence and null checks as fromBundle, without setting a class
      // loader.
      if (savedStateHandle.contains("studyInformedConsentHtml")) {
        val studyInformedConsentHtml = savedStateHandle.get<String>("studyInformedConsentHtml")
               ?: throw IllegalArgumentException("Argument \"studyInformedConsentHtml\" is marked as non-null but was passed a null value")
        return InformedConsentStudyDefinedFragmentArgs(studyInformedConsentHtml)
      } else {
        throw IllegalArgumentException("Required argument \"studyInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }
    }
  }
}
