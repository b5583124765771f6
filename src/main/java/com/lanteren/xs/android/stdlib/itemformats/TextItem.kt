/*
 * Provides a single-line text item that can also keep past answers in a named variable and offer
 * them as autocomplete suggestions. When historySaveName is non-empty, inflateEditTextView picks
 * the autocomplete layout. init then loads the stored JSON array into the dropdown adapter and
 * keeps the variable, and each getAnswer call merges the current answer back into that array.
 * variableSaveName is exposed separately through getVariableSaveName.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.sampling.variables.Variable
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController
import java.util.Optional

@ItemFormatAnnotation(
    name = "Text",
    description = "Text input field.",
    web = true,
    ios = true,
    weight = "20",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.TextItem",
    category = "Free Input",
    control = "input",
    datatype = "string",
    visibility = Level.BETA
)
open class TextItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    TextItemFormat(context, prompt, formController) {

    /**
     * Set by init only when historySaveName is non-empty; while it is null, getAnswer leaves the
     * history untouched.
     */
    private var historyMutableValue: Variable? = null

    private val stringSetType = object : TypeToken<Set<String>>() {}.type
    private val gson = Gson()

    /**
     * Each call rewrites the history. For example, stored ["a"] with answer "b" becomes ["a","b"].
     * Answer "a" leaves ["a"] because the set keeps one copy. A blank answer is added and then
     * filtered out before saving.
     */
    override fun getAnswer(): IAnswerData? {
        val answer = super.getAnswer()
        historyMutableValue?.let {
            val stringList: MutableSet<String> = gson.fromJson(it.value ?: "[]", stringSetType)
            answer?.let { answer -> stringList.add(answer.value as String) }
            it.value = gson.toJson(stringList.filter { answer -> answer.isNotEmpty() && answer.isNotBlank() }, stringSetType)
        }
        return answer
    }

    @ItemFormatPropertyAnnotation(
        name = "Save answer as mutable value",
        description = "Define a name if you want to save the answer of this item as a mutable value.",
        defaultValue = "",
        visibility = Level.ALPHA,
    )
    @JvmField
    var variableSaveName: String = ""
    /**
     * The default empty string gives a present but empty Optional, not an absent one.
     */
    override fun getVariableSaveName(): Optional<String> {
        return Optional.ofNullable(variableSaveName)
    }

    @ItemFormatPropertyAnnotation(
        name = "History mutable value",
        description = "Save all past answers inside this mutable value. Uses this to show history inside item.",
        defaultValue = "",
        visibility = Level.ALPHA
    )
    @JvmField
    var historySaveName: String = ""

    override fun inflateEditTextView(inflater: LayoutInflater): EditText {
        val layout = if (historySaveName.isNotEmpty()) R.layout.appcompat_autocompletetextview else R.layout.appcompat_edittext;
        return inflater.inflate(layout, null) as EditText
    }

    override fun init() {
        super.init()

        if (historySaveName.isNotEmpty()) {
            val variable = Variable.getOrCreateVariable(historySaveName, "String", "[]");
            val suggestions = gson.fromJson<Set<String>>(variable.value ?: "[]", stringSetType)
            val adapter: ArrayAdapter<String> = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, suggestions.toList())
            // The cast relies on inflateEditTextView having chosen the autocomplete layout under
            // the same non-empty historySaveName check.
            val autoCompleteTextView = mAnswer as AutoCompleteTextView
            autoCompleteTextView.setAdapter(adapter)
            autoCompleteTextView.threshold = 0
            historyMutableValue = variable;
        }
    }
}
