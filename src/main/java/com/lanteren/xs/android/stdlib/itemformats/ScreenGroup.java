/*
 * Group format whose items are shown together on one screen; the field-list appearance is declared
 * in the annotation. The class renders nothing itself and returns no answer. Its only content is
 * autoAdvanceTime, where 0 keeps the screen until the user moves on, and any other value advances
 * after that many seconds. Every callback is empty; init does not call super.init().
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.view.View;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        description = "These items are presented on one screen.",
        category = "Group",
        name = "Multi-Item Screen",
        appearance = "field-list",
        visibility = Level.BETA,
        weight = "10",
        control = "group",
        datatype = "group",
        ios = true,
        web = true)
public class ScreenGroup extends ItemFormat {
    /**
     * Seconds until the screen advances automatically; 0 disables auto advance.
     */
    @ItemFormatPropertyAnnotation(description = "Time in seconds this screen will be displayed." +
            " After the time the next screen will appear. The time 0 means, this screen will not" +
            " auto advance. The items in this screen must be marked as not required!",
            web = true,
            ios = true,
            name = "Auto advance time",
            defaultValue = "0",
            visibility = Level.BETA
    )
    public Integer autoAdvanceTime = 0;

    public ScreenGroup(Context context, FormEntryPrompt p, IFormController fc) {
        super(context, p, fc);
    }

    @Override
    public void clearAnswer() {
    }

    @Override
    public IAnswerData getAnswer() {
        // Groups carry no value, so the answer is always null.
        return null;
    }

    /**
     * No view is built here; the grouped items render themselves.
     */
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
