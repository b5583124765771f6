/*
 * Picks one word from a comma separated list, shows it centred in a larger font and keeps it as
 * the text answer. Words already handed out are stored as a JSON array in the shared variable
 * "UsedRandomWords", so later items avoid repeats until every word has been used.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.util.TypedValue
import android.view.Gravity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables

import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * Class to implement random word setter item format.
 */
@ItemFormatAnnotation(
        name = "Display Random Word",
        description = "Displays a random word from the predefined word list. Words are only shown twice, if all other words are already shown.",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayRandomWordItem",
        visibility = Level.ALPHA,
        datatype = "string",
        control = "input",
        category = "Output",
        readonly = "true",
        weight = "35")
class DisplayRandomWordItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : TextItem(context, prompt, formController) {
    @JvmField
    @ItemFormatPropertyAnnotation(name = "Word list", description = "Comma separated list of words that will be shown.", visibility = Level.ALPHA, validation = "required:true", defaultValue = "Direction,Push,Join,Silver,Credit,Pleasure,Grass")
    var wordList = "Direction,Push,Join,Silver,Credit,Pleasure,Grass"

    override fun init() {
        super.init()

        // An existing answer keeps its word, so reopening the form does not draw again.
        if (getAnswer() == null){
            // Words not shown yet are preferred; once every word has been shown, the whole list is used again.
            // Shown words are remembered in the variable "UsedRandomWords".
            val allWords = wordList.split(",").toTypedArray()
            val allWordsList = listOf<String>(*allWords)

            var usedRandomWords = Variables.getInstance().get("UsedRandomWords")
            if (usedRandomWords == null)
                usedRandomWords = Variables.getInstance().put("UsedRandomWords", Variable("UsedRandomWords", "[]", "String", false))

            val gson = Gson()
            val collectionType = object : TypeToken<List<String>>() {}.type
            val userSubjectList = gson.fromJson<MutableList<String>>(usedRandomWords.value, collectionType)

            // The single-element list of all words is filtered against the used ones, and if
            // nothing is left the full list is put back. For example, words A,B,C with used [A]
            // leave B,C, while used [A,B,C] makes all three available again.
            val justAvailable = listOf(allWordsList).map { it.filterNot { userSubjectList.contains(it) } }
            val availableWords = justAvailable.map { word -> if (word.isEmpty()) allWordsList else word }

            val randomWord = availableWords.flatten().random()

            // The pick is appended and written back as JSON, so the used list only grows and a
            // word drawn after the list was exhausted appears in it twice.
            userSubjectList.add(randomWord)
            usedRandomWords.value = gson.toJson(userSubjectList)
            mAnswer.setText(randomWord)
        }

        mAnswer.gravity = Gravity.CENTER
        // The answer text is four dip larger than the normal answer size.
        mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (answerFontSize.toInt() + 4).toFloat())
    }
}
