/*
 * Whole-number input built on TextItem's mAnswer field. init restricts typing to digits, with an
 * optional sign only at the start, caps the text at 9 characters and loads any saved value.
 * getAnswer parses the text into IntegerData and returns null for empty or unparsable text.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.TypedValue

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.IntegerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * ItemFormat which displays a field in which a whole number can be entered
 */
@ItemFormatAnnotation(
        appearance = "com.lanteren.xs.android.stdlib.itemformats.NumberItem",
        category = "Free Input",


        control = "input",
        datatype = "integer",
        description = "Whole number input field.",
        ios = true,
        name = "Number",

        visibility = Level.BETA,
        web = true,
        weight = "20")
class NumberItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : TextItem(context, prompt, formController) {
    override fun getAnswer(): IAnswerData? {
        val s = mAnswer.text.toString()
        // Empty text means no answer, not zero.
        if (s.length == 0) {
            return null
        }
        return try {
            // Text such as a lone "-" or "+" fails to parse and gives null instead of an error.
            IntegerData(s.toInt())
        } catch (e: NumberFormatException) {
            null
        }
    }

    override fun init() {
        super.init()
        answerFontSize?.let { it1 -> mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it1.toFloat()) }
        mAnswer.inputType = InputType.TYPE_NUMBER_FLAG_SIGNED
        mAnswer.setHorizontallyScrolling(false)
        // The signed set is the starting listener, so the first character may be a sign.
        mAnswer.keyListener = object : DigitsKeyListener() {
            override fun getAcceptedChars(): CharArray {
                return ACCEPTED_SIGNED
            }
        }
        mAnswer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // An edit at position 0 that inserts nothing, such as deleting the first character
                // or clearing the field, restores the signed set. Any other edit, including
                // setText at the end of init, leaves digits only. In effect, a sign is accepted
                // only as the first entry.
                if (start == 0 && after == 0) {
                    mAnswer.keyListener = object : DigitsKeyListener() {
                        override fun getAcceptedChars(): CharArray {
                            return ACCEPTED_SIGNED
                        }
                    }
                } else {
                    mAnswer.keyListener = object : DigitsKeyListener() {
                        override fun getAcceptedChars(): CharArray {
                            return ACCEPTED
                        }
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        //Limit the input to 9 characters
        mAnswer.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
        //make this non editable if it is marked read-only
        if (mPrompt.isReadOnly) {
            // These calls act on the item view itself.
            setBackgroundDrawable(null)
            isFocusable = false
            isClickable = false
        }
        val data = mPrompt.answerValue
        if (data != null) {
            // The saved value's toString is written back into the field, which also fires the
            // watcher above.
            mAnswer.setText(data.value.toString())
        }
    }

    companion object {
        /**
         * ACCEPTED is the digits-only set. ACCEPTED_SIGNED adds '+' and '-'.
         */
        private val ACCEPTED = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        private val ACCEPTED_SIGNED = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '-')
    }
}
