/*
 * Shows the current value of a named global variable, read from the Variables singleton, in large
 * centered text. The value is read once in init, so later changes to the variable are not shown
 * until the item is initialized again.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
    name = "Display Mutable Value",
    category = "Output",
    description = "Displays the content of a mutable value.",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayVariableItem",
    datatype = "string",
    control = "input",
    visibility = Level.ALPHA,
    weight = "25",
    readonly = "true"
)
public class DisplayVariableItem extends TextItemFormat {

public DisplayVariableItem(Context context, FormEntryPrompt prompt, IFormController formController) {
	super(context, prompt, formController);
}

/**
 * Looked up by exact name in init; defaults to answer1.
 */
@ItemFormatPropertyAnnotation(
        name = "Mutable Value Name",
        description = "The name of the mutable value that will be shown.",
        defaultValue = "answer1",
        visibility = Level.ALPHA,
        validation = "required:true"
)
public String variableName = "answer1";

@Override
public void init(){
	super.init();
	Variable var = Variables.getInstance().get(variableName);
	
	// If no variable of that name exists, the field keeps whatever super.init put there.
	if (var != null)
        mAnswer.setText(var.getValue());
	mAnswer.setGravity(Gravity.CENTER);
    // Four dip larger than the usual answer size.
    mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize + 4);
}

}
