/*
 * Shows the gamification score in a GamificationScoreView and gives no answer. init reads the last
 * time this item was shown from a shared variable and stores the current time back into it. It
 * then hands the earlier time to the view before starting its animation, so each showing compares
 * against the previous one.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.view.View

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.gamification.GamificationController
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.ui.GamificationScoreView
import com.lanteren.xs.android.core.utils.CalendarUtil

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(name = "Display Gamification Score", description = "Displays the gamification score if activated."
        , appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayGamificationScoreItem"
        , visibility = Level.DEVELOPER, datatype = "string", control = "input", weight = "60",
        category = "Output", readonly = "true")
open class DisplayGamificationScoreItem(context: Context?, prompt: FormEntryPrompt?, formController: IFormController?) : ItemFormat(context, prompt, formController) {
    override fun getAnswer(): IAnswerData? {
        return null
    }

    override fun init() {
        super.init()
        val variable = Variables.getInstance().get(KEY_LAST_SEEN_VARIABLE)
        val lastSeen: Long
        // On the first showing the variable is created holding the current time, and the view gets
        // 0 as its last-seen value.
        if (variable == null) {
            Variables.getInstance().put(KEY_LAST_SEEN_VARIABLE, Variable(KEY_LAST_SEEN_VARIABLE, CalendarUtil.getCurrentTimeInMillis().toString(), "String", false))
            lastSeen = 0
        } else {
            // The old value is read before it is overwritten; otherwise the view would receive the
            // current time.
            lastSeen = variable.longValue.toLong()
            variable.value = CalendarUtil.getCurrentTimeInMillis().toString()
        }
        val gamificationScoreView = GamificationScoreView(getContext())
        gamificationScoreView.setController(GamificationController())
        gamificationScoreView.setLastSeen(lastSeen)
        this.addView(gamificationScoreView)
        gamificationScoreView.animateGamificationScore()
    }

    override fun clearAnswer() {
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {}

    override fun setFocus(context: Context) {}

    companion object {
        /**
         * The key is used exactly as written, and changing it would make init treat the next
         * showing as the first.
         */
        const val KEY_LAST_SEEN_VARIABLE = "GamificaionScoreLastSeen"
    }
}
