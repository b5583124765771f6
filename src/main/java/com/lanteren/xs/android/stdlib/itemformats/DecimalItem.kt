/*
 * Number entry field whose answer is a DecimalData parsed from the text of TextItem's mAnswer
 * field. init limits the field to signed decimal input of at most 15 characters and writes any
 * stored value back as text. getAnswer turns the current text into a double, or returns null.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.TypedValue

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level

import java.text.NumberFormat

import org.javarosa.core.model.data.DecimalData
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(name = "Decimal", description = "Decimal number input field.", appearance = "com.lanteren.xs.android.stdlib.itemformats.DecimalItem"
        , visibility = Level.BETA, datatype = "decimal", control = "input", ios = true, web = true
        , weight = "20", category = "Free Input")
class DecimalItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : TextItem(context, prompt, formController) {
    override fun getAnswer(): IAnswerData? {
        val numString = mAnswer.text.toString()
        var data: DecimalData? = null
        if (numString != null && numString.length != 0) {
            try {
                data = DecimalData(numString.toDouble())
            } catch (NFE: NumberFormatException) {
                // an unparsable number gives no answer
            }

        }
        return data
    }

    override fun init() {
        super.init()
        //initialize edittext
        val edittext = mAnswer
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())
        edittext.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
        edittext.setHorizontallyScrolling(false)
        // DigitsKeyListener(true, true) accepts digits, a sign and a decimal point.
        edittext.keyListener = DigitsKeyListener(true, true)
        edittext.filters = arrayOf(InputFilter.LengthFilter(15))//change length to accommodate required needs
        val bigDecimal = mPrompt.answerValue?.let { it.value as Double }

        val nf = NumberFormat.getNumberInstance()
        nf.maximumFractionDigits = 15
        nf.maximumIntegerDigits = 15
        nf.isGroupingUsed = false

        if (bigDecimal != null) {
            val format = nf.format(mPrompt.answerValue.value as Double)
            // NumberFormat follows the locale, so a comma decimal separator is swapped for a dot
            // before reparsing; e.g. 3.5 formatted as "3,5" becomes "3.5".
            mAnswer.setText(format.replace(',', '.').toDouble().toString())
        }

        if (mPrompt.isReadOnly) {
            setBackgroundDrawable(null)
            isFocusable = false
            isClickable = false
        }
    }
}
