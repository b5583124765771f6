/*
 * Deprecated placeholder format for repeat controls: it builds no view and keeps no answer.
 * getAnswer returns null and every other callback is empty, including init, which does not call
 * super.init().
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.view.View;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        description = "These items are repeated.",
        category = "Deprecated",
        name = "Repeat",
        visibility = Level.DEVELOPER,
        weight = "1050",
        control = "repeat",
        datatype = "repeat")
public class RepeatGroup extends ItemFormat {

    public RepeatGroup(Context context, FormEntryPrompt p, IFormController fc) {
        super(context, p, fc);
    }

    @Override
    public void clearAnswer() {
    }

    @Override
    public IAnswerData getAnswer() {
        // A repeat container has no value of its own, so the answer is always null.
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void setFocus(Context c) {
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener ocl) {
    }
}
