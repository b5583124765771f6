/*
 * Shows only the question text as plain, non-bold text. The answer field inherited from the text
 * format is hidden.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@SuppressWarnings("unused")
@ItemFormatAnnotation(
        web = true,
        ios = true,
        category = "Output",
        visibility = Level.BETA,
        name = "Display Text",
        description = "Displays the headline text on the screen.",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayTextItem",
        weight = "20",
        datatype = "string",
        control = "input",
        readonly = "true"
)
public class DisplayTextItem extends TextItemFormat {

    public DisplayTextItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    @Override
    public void init(){
        super.init();

        // GONE also removes the space the field would take, not only its content.
        mAnswer.setVisibility(View.GONE);
        mQuestionText.setTypeface(null, Typeface.NORMAL);
        // Asks the view to redraw with the new typeface.
        mQuestionText.invalidate();
    }
}
