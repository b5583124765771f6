/*
 * Abstract base for item formats whose answer can be saved under a user-defined variable name. The
 * name is a configurable property, and getVariableSaveName hands it out wrapped in an Optional.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context

import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.ItemFormat

import java.util.Optional

import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * ItemFormat which can store an answer as a mutable value
 */
abstract class SaveableAsVariableItemFormat(context: Context?, prompt: FormEntryPrompt?, formController: IFormController?) :
  ItemFormat(context, prompt, formController) {

  @ItemFormatPropertyAnnotation(
    name = "Save answer as mutable value",
    visibility = Level.ALPHA,
    defaultValue = "",
    description = "Define a name to save the answer of this item as a mutable value. This mutable value can be used during the study e.g. as a condition in the sampling. Warning: Items with multiple answers store the 'Displayed Text' as the mutable value."
  )
  @JvmField
  var variableSaveName = ""

  /**
   * Since the Kotlin type is non-null, the Optional holds the empty default when no name was set.
   */
  override fun getVariableSaveName(): Optional<String> {
    return Optional.ofNullable(variableSaveName)
  }
}
