/*
 * Measures the time, in milliseconds, from the item's init to the moment its answer is read, and
 * returns it as an integer answer. No user input is involved.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.util.Log
import android.view.View
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import java.util.concurrent.TimeUnit
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.IntegerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber

@ItemFormatAnnotation(
        name = "Reaction Time Item",
        description = "The reaction time of the item is measured.",
        control = "input",
        datatype = "integer",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.ReactionTimeItem",
        category = "Group",
        readonly = "true",
        visibility = Level.BETA,
        weight = "20")
class ReactionTimeItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : SaveableAsVariableItemFormat(context, prompt, formController) {
    private var reactionTimeCounter: Long = 0

    public override fun clearAnswer() {}

    override fun getAnswer(): IAnswerData? {
        // Each call measures again from the same start, so later reads return larger values.
        // nanoTime only measures intervals, never wall-clock time.
        val time = (System.nanoTime() - reactionTimeCounter)
        // Conversion truncates: 1,999,999 ns becomes 1 ms.
        val timeInMs = TimeUnit.MILLISECONDS.convert(time,
                TimeUnit.NANOSECONDS)
        Timber.log(Log.DEBUG, "Reaction time: " + timeInMs + "ms")
        return try {
            // Long.toInt keeps only the low 32 bits of the millisecond count.
            IntegerData(timeInMs.toInt())
        } catch (ex: NumberFormatException) {
            null
        }
    }

    public override fun init() {
        // Sets the start point, and calling init again restarts the measurement.
        reactionTimeCounter = System.nanoTime()
    }

    override fun setFocus(context: Context) {}
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {}
}
