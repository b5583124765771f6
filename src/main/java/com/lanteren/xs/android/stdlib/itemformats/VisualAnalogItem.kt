/*
 * Renders an integer scale item as a Compose slider, with an optional row of text labels above it,
 * and records the slider position as the answer. init builds the views once. It starts the slider
 * at a saved answer when one exists, otherwise at defaultValue. The slider's change callback
 * writes answerInt, getAnswer wraps it as IntegerData, and clearAnswer resets it to null. The
 * annotated properties are read inside init and inside the Compose content, and several are
 * unwrapped with !!, so they must be set before init runs.
 */
package com.lanteren.xs.android.stdlib.itemformats

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.itemformats.composables.CustomSlider

import androidx.compose.ui.unit.dp

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.IntegerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

import androidx.compose.ui.Modifier

import androidx.compose.foundation.systemGestureExclusion

/**
 * Registers the class as an integer input format; its answer lives only in answerInt, never in the
 * views.
 */
@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.VisualAnalogItem", datatype = "integer", control = "input", weight = "30", category = "Scale", description = "Visual Analog is a bipolar item, measuring either positive or negative response to a statement.", web = true, ios = true, visibility = Level.BETA, name = "Visual Analog")
class VisualAnalogItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : SaveableAsVariableItemFormat(context, prompt, formController) {
    /**
     * Stays null until the slider reports a change or a saved answer is loaded, so an untouched,
     * unanswered slider yields no answer even though it shows defaultValue.
     */
    private var answerInt: Int? = null

    /**
     * The label row is built only when both leftExtreme and rightExtreme are non-null, so an empty
     * string still produces the row.
     */
    @ItemFormatPropertyAnnotation(description = "", defaultValue = "Happy", name = "Left Extreme", visibility = Level.BETA, web = true, ios = true)
    var leftExtreme: String? = ""

    /**
     * Shown only when non-null and non-empty; otherwise the neutral view keeps whatever visibility
     * the layout gives it.
     */
    @ItemFormatPropertyAnnotation(description = "", defaultValue = "", name = "Neutral", visibility = Level.BETA, web = true, ios = true)
    var neutral: String? = ""

    @ItemFormatPropertyAnnotation(description = "", defaultValue = "Sad", name = "Right Extreme", visibility = Level.BETA, web = true, ios = true)
    var rightExtreme: String? = ""

    /**
     * Used at composition time with !!, so null throws; it only hides the thumb when no saved
     * answer exists.
     */
    @ItemFormatPropertyAnnotation(description = "Hide the default marker in the middle of the Visual Analog Scale", defaultValue = "false", name = "Hide Marker if unanswered", visibility = Level.BETA, web = true, ios = true)
    var hideThumb: Boolean? = false

    @ItemFormatPropertyAnnotation(description = "Shows the selected value in a small tooltip above the VAS", defaultValue = "false", name = "Show Tooltip with value", visibility = Level.ALPHA, web = true, ios = true)
    var showHint: Boolean? = false

    /**
     * With leftValue 0 and rightValue 100 the slider range is 0..100, and a defaultValue of 50
     * places the thumb mid-scale.
     */
    @ItemFormatPropertyAnnotation(description = "", defaultValue = "0", name = "Left Value", visibility = Level.ALPHA, web = true, ios = true, validation = "required:true, digits:true")
    var leftValue: Int? = 0

    @ItemFormatPropertyAnnotation(description = "", defaultValue = "50", name = "Default Value", visibility = Level.ALPHA, web = true, ios = true, validation = "required:true, digits:true")
    var defaultValue: Int? = 50

    @ItemFormatPropertyAnnotation(description = "", defaultValue = "100", name = "Right Value", visibility = Level.ALPHA, web = true, ios = true, validation = "required:true, digits:true")
    var rightValue: Int? = 100

    /**
     * Passed to CustomSlider as onValueChange, so each reported position replaces the stored
     * answer.
     */
    fun onValueChanged(value: Int) {
        answerInt = value
    }

    override fun clearAnswer() {
        answerInt = null
    }

    /**
     * Returns null while answerInt is null; otherwise a position of 73 becomes IntegerData(73).
     */
    override fun getAnswer(): IAnswerData? {
        return if (answerInt != null) IntegerData(answerInt!!) else null
    }

    override fun init() {
        super.init()
        // Sets 3dp top and 16dp bottom padding around the item, converted to pixels for the
        // current display.
        setPadding(0, DisplayUtil.dp2px(3f, context), 0, DisplayUtil.dp2px(16f, context))
        var sliderValue = defaultValue
        mQuestionText.setPadding(DisplayUtil.dp2px(16f, context), 0, DisplayUtil.dp2px(16f, context), 0)
        // The saved value is copied into answerInt too, so reopening an answered item keeps its
        // answer without a new drag.
        if (mPrompt.answerValue != null) {
            sliderValue = mPrompt.answerValue.value as Int
            answerInt = sliderValue
        }
        if (!(leftExtreme == null || rightExtreme == null)) {
            val linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.scale_labels, null) as ConstraintLayout

            // The 16dp side margins match the padding given to the question text above.
            val llp = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            llp.setMargins(DisplayUtil.dp2px(16f, context), 0, DisplayUtil.dp2px(16f, context), 0)
            linearLayout.layoutParams = llp

            val start = linearLayout.findViewById<TextView>(R.id.start_label)!!
            start.text = leftExtreme
            // Label size follows answerFontSize, truncated to a whole number of dip.
            start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())

            if (!neutral.isNullOrEmpty()) {
                val mid = linearLayout.findViewById<TextView>(R.id.neutral_label)!!
                mid.visibility = View.VISIBLE
                mid.text = neutral
                mid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())
            }

            val end = linearLayout.findViewById<TextView>(R.id.end_label)!!
            end.text = rightExtreme
            end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())
            addView(linearLayout)
        }

        val image = ComposeView(context).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LanterenComposeTheme {
                    // initiallyEmpty is true only when hideThumb is set and no saved answer
                    // exists. systemGestureExclusion keeps horizontal drags from being taken as
                    // system edge gestures.
                    CustomSlider(
                        value = sliderValue!!,
                        range = IntRange(
                            leftValue!!,
                            rightValue!!,
                        ),
                        onValueChange = ::onValueChanged,
                        initiallyEmpty = hideThumb!! && mPrompt.answerValue == null,
                        showTooltip = showHint!!,
                        modifier = Modifier.fillMaxWidth().systemGestureExclusion().padding(16.dp)
                    )
                }
            }
        }
        addView(image)
    }

    /**
     * The slider takes no typed input, so gaining focus only hides the soft keyboard.
     */
    override fun setFocus(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        // Ignored so that long presses have no effect
    }

}
