/*
 * Shows a number picker whose minimum, maximum and starting value are form-configurable
 * properties, and answers with the picked integer. init sets the range, then the starting value,
 * which the prompt's saved answer replaces when there is one. A read-only prompt gets a disabled,
 * unfocusable picker.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;

import net.simonvt.numberpicker.NumberPicker;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.NumberPickerItem",
        category = "Free Input", control = "input",
        weight = "22", visibility = Level.ALPHA, datatype = "integer",
        description = "Pick a number in a definable range.", name = "Number Picker")
public class NumberPickerItem extends SaveableAsVariableItemFormat {

    private NumberPicker mNumberPicker;

    /**
     * The configured bounds and starting value are plain fields that init applies when it builds
     * the picker.
     */
    @ItemFormatPropertyAnnotation(name = "Minimum", description = "", visibility = Level.BETA,
            validation = "required:true, digits:true", defaultValue = "0")
    public Integer minimum = 0;

    @ItemFormatPropertyAnnotation(name = "Default", description = "", visibility = Level.BETA,
            validation = "required:true, digits:true", defaultValue = "50")
    public Integer defaultValue = 50;

    @ItemFormatPropertyAnnotation(name = "Maximum", description = "", visibility = Level.BETA,
            validation = "required:true, digits:true", defaultValue = "100")
    public Integer maximum = 100;


    public NumberPickerItem(Context context, FormEntryPrompt prompt, IFormController fc) {
        super(context, prompt, fc);
    }

    @Override
    public void clearAnswer() {
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
    }

    @Override
    public IAnswerData getAnswer(){
        // Needs init to have run, since mNumberPicker is created there.
        return (new IntegerData(mNumberPicker.getValue()));
    }

    @Override
    public void setFocus(Context context) {
    }

    @Override
    public void init() {
        super.init();
        mNumberPicker = new NumberPicker(getContext());
        //initial Numberpicker values
        mNumberPicker.setMinValue(minimum);
        mNumberPicker.setMaxValue(maximum);
        mNumberPicker.setValue(defaultValue);
        mNumberPicker.setFocusable(!mPrompt.isReadOnly());
        mNumberPicker.setEnabled(!mPrompt.isReadOnly());
        // A stored answer overrides the default; it is cast to IntegerData, matching this format's
        // integer datatype.
        if (mPrompt.getAnswerValue() != null) {
            mNumberPicker.setValue(((Integer) ((IntegerData) mPrompt.getAnswerValue()).getValue()));
        } else {
            mNumberPicker.setValue(defaultValue);
        }
        setGravity(Gravity.LEFT);
        addView(mNumberPicker);
    }
}
