/*
 * An abstract base for items that can be saved as a variable, adding an "Auto Advance" property
 * and a listener for moving to the next screen. The listener is taken from the hosting context,
 * but only when that context implements AdvanceToNextListener; otherwise it stays null and an
 * error is logged.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.listeners.AdvanceToNextListener
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber

/**
 * This class is a convenience class for other Form elements.
 * It includes an AutoAdvance and VariableName properties by default.
 */
abstract class AutoAdvanceSavableAsVariableItemFormat(context: Context,
                                                      prompt: FormEntryPrompt,
                                                      formController: IFormController) : SaveableAsVariableItemFormat(context, prompt, formController) {

    /**
     * May be null when the item was not hosted by an AdvanceToNextListener, so subclasses must
     * check it before advancing.
     */
    @JvmField
    protected var listener: AdvanceToNextListener? = null

    init {
        if (context is AdvanceToNextListener) {
            listener = context
        } else {
            Timber.e("Wasn't initialized with FormEntryActivity")
        }
    }

    @ItemFormatPropertyAnnotation(name = "Auto Advance",
            description = "Automatically advance to the next screen, if an answer is selected.",
            defaultValue = "false",
            visibility = Level.ALPHA)
    /**
     * Defaults to false, so advancing happens only once the property has been set to true.
     */
    @JvmField
    var autoAdvance: Boolean? = false

}
