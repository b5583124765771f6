/*
 * Abstract base for item formats that can move the form to the next screen once an answer is
 * picked. It adds an "Auto Advance" property and takes the advance callback from the context given
 * to the constructor.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;

import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

public abstract class AutoAdvanceItemFormat extends ItemFormat {
    @ItemFormatPropertyAnnotation(
            visibility = Level.BETA,
            defaultValue = "false",
            name = "Auto Advance",
            description = "Automatically advance to the next screen, if an answer is selected.")
    public Boolean autoAdvance = false;

    protected AdvanceToNextListener listener;


    public AutoAdvanceItemFormat(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);

        // Only a context that implements AdvanceToNextListener supplies the callback; for any
        // other context the error is logged and listener stays null.
        if(context instanceof AdvanceToNextListener) {
            listener = (AdvanceToNextListener) context;
        } else {
            Timber.e("Wasn't initialized with FormEntryActivity");
        }
    }
}
