/*
 * Shows a pattern-lock grid that the participant must trace to match a configured pattern, and
 * records every attempt as a form answer. init parses the pattern, then either restores a saved
 * answer or zips drawing durations, completion events and attempt numbers into PatternLockModel
 * records. Each record is appended to the JSON string answerString. A correct drawing or the final
 * failed attempt marks the item finished. Attempts made while the item is unfinished are kept in a
 * global Variable keyed by the item label, so that destroy can save them and the next init can
 * continue the numbering.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3 as TriFunction

import com.andrognito.patternlockview.PatternLockView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ItemFormatPatternBinding
import com.lanteren.xs.android.core.informedconsent.fragments.disposeIfNotNull
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround
import com.lanteren.xs.android.core.utils.DisplayUtil

import java.util.concurrent.TimeUnit

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

import com.andrognito.rxpatternlockview.RxPatternLockView as PatternLockObservables

import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent as PatternCompleteEvent
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent as PatternCompoundEvent

import io.reactivex.Observable

import io.reactivex.disposables.Disposable

import io.reactivex.android.schedulers.AndroidSchedulers

@ItemFormatAnnotation(
    category = "Cognitive Tests",
    name = "Pattern",
    description = "This item will display a pattern, which has to be answered correctly before the study continues.",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.PatternItemFormat",
    control = "input",
    datatype = "string",
    visibility = Level.DEVELOPER,
    weight = "30"
)
/**
 * Form item that asks the participant to trace a set pattern, with a limited number of attempts,
 * optional auto-advance and a resizable square lock view.
 */
class PatternItemFormat(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    AutoAdvanceItemFormat(context, prompt, formController), IResizable {

    @ItemFormatPropertyAnnotation(
        description = "Pattern path described as numbers based on the phone keyboard layout.",
        name = "Pattern Path",
        visibility = Level.DEVELOPER,
        defaultValue = "1,5,9",
        validation = "required:true, patternPath: true"
    )
    /**
     * Comma-separated dot numbers starting at 1. init subtracts 1 from each before calling Dot.of,
     * so "1,5,9" becomes indices 0,4,8, the same dots as the fallback used on a parse error.
     */
    var pattern = "1,5,9"

    @ItemFormatPropertyAnnotation(
        description = "Number of attempts before the pattern will autocomplete.",
        name = "Number of Attempts",
        visibility = Level.DEVELOPER,
        defaultValue = "5",
        validation = "required:true, digits:true"
    )
    /**
     * Unwrapped with !! in init, so it must be non-null before init runs. It sets how many attempt
     * numbers Observable.range emits, and a failed attempt whose number equals it ends the item.
     */
    var attemptCount: Int? = 5

    @ItemFormatPropertyAnnotation(
        description = "Background color of the item. Default is fully transparent.",
        name = "Background Color",
        visibility = Level.DEVELOPER,
        defaultValue = "#00000000",
        validation = "required:true, hexColor: true"
    )
    /**
     * Parsed with Color.parseColor in init. An unparsable value shows a toast and falls back to
     * transparent.
     */
    var backgroundColor = "#00000000"

    /**
     * When true, the correct pattern is drawn in view mode 1 after the attempts run out, and also
     * when a restored answer has no correct attempt.
     */
    var showPatternAfterExceedingAttempts = true

    private val gson = Gson()
    /**
     * Gson type for ArrayList<PatternLockModel>, used to read and write both answerString and the
     * saved history.
     */
    private val type = object : TypeToken<ArrayList<PatternLockModel>>() {}.type
    private var disposable: Disposable? = null
    /**
     * JSON array of attempt records. The empty string means no attempt has been recorded yet.
     */
    private var answerString = ""
    /**
     * Set by a correct drawing, by running out of attempts, or by a restored answer. It controls
     * getAnswer and whether destroy keeps the history.
     */
    private var finished = false
    private var patternItemHistory: Variable? = null

    private lateinit var PATTERN_ITEM_HISTORY: String
    private var binding: ItemFormatPatternBinding? = null

    /**
     * One attempt: its number, the drawing time in milliseconds, the drawn dots as a digit string,
     * and whether they matched.
     */
    data class PatternLockModel(
        val attempt: Int,
        val duration: Long,
        val history: String,
        val correctPattern: Boolean
    )

    /**
     * In portrait the view is a full-width square. Its top margin is half the height left after
     * subtracting the square, two action-bar heights, one question line and 16dp. Example:
     * 1920-1080-2*168-60-48 = 396, giving a margin of 198. In landscape the square's side is that
     * remaining height, and it is centred horizontally.
     */
    private fun calculateLayoutParams(): LinearLayout.LayoutParams {
        // get screen dimensions
        val screenHeight = context.resources.displayMetrics.heightPixels
        val screenWidth = context.resources.displayMetrics.widthPixels

        return if (screenHeight > screenWidth) {
            val availableVerticalSpace = screenHeight - screenWidth -
                    (AndroidBug5497Workaround.getActionBarHeight(context) * 2) - mQuestionText.lineHeight -
                    DisplayUtil.dp2px(16f, context)
            // A negative remainder gives a margin of zero instead.
            val verticalMargin = if (availableVerticalSpace > 0)
                availableVerticalSpace.toDouble() / 2 else 0.toDouble()
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth)
            layoutParams.setMargins(0, verticalMargin.toInt(), 0, 0)
            layoutParams
        } else {
            val availableSpaceHeight = screenHeight - (AndroidBug5497Workaround.getActionBarHeight(context) * 2) -
                    mQuestionText.lineHeight - DisplayUtil.dp2px(16f, context)
            val layoutParams = LinearLayout.LayoutParams(availableSpaceHeight, availableSpaceHeight)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams
        }
    }

    /**
     * Zip combiner. The first value is the duration from durationObservable, not a clock time. The
     * match test compares dot lists in order.
     */
    private fun combineToModel(correctPattern: List<PatternLockView.Dot>) =
        TriFunction { timestamp: Long, event: PatternCompleteEvent, attempt: Int ->
        PatternLockModel(
            attempt,
            timestamp,
            patternToString(binding!!.patternLockView, event.pattern),
            event.pattern == correctPattern
        )
    }

    /**
     * Keeps only events of types 0 and 2 and stamps each with the current time. It groups them in
     * twos and emits the later time minus the earlier one, which relies on the two types
     * alternating.
     */
    private fun durationObservable(patternView: PatternLockView) :Observable<Long> {
        val observable: Observable<PatternCompoundEvent> = PatternLockObservables.patternChanges(patternView)
        return observable
            .filter { f -> f.eventType == 0 || f.eventType == 2 }
            .map { Pair(it, System.currentTimeMillis()) }
            .buffer(2)
            .map { l -> l[1].second - l[0].second }
    }

    /**
     * A correct drawing locks the view, sets mode 0 and advances if autoAdvance is on. A wrong one
     * sets mode 2 but leaves the view enabled for another try.
     */
    private fun handleSubscribe(
        patternView: PatternLockView,
        pattern: PatternLockModel
    ) {
        setAnswerString(pattern)

        if (pattern.correctPattern) {
            finished = true
            patternView.isEnabled = false
            patternView.viewMode = 0
            if (autoAdvance)
                listener.advance()
        } else {
            patternView.viewMode = 2
        }
    }

    /**
     * Must run before init reads the history. It creates an empty String variable when none
     * exists, so later reads and writes have a target.
     */
    private fun initializeVariables() {
        PATTERN_ITEM_HISTORY = "PATTERN_ITEM_HISTORY_$label"

        patternItemHistory = Variables.getInstance().get(PATTERN_ITEM_HISTORY)
        if (patternItemHistory == null) {
            patternItemHistory = Variables.getInstance().put(
                PATTERN_ITEM_HISTORY,
                Variable(PATTERN_ITEM_HISTORY, "", "String", false)
            )
        }
    }

    /**
     * Numbers each dot row*dotCount+column+1 and joins the numbers with no separator. On a 3x3
     * grid, row 1, column 2 gives 6. A null list gives "".
     */
    private fun patternToString(patternLockView: PatternLockView, pattern: List<PatternLockView.Dot>?): String {
        pattern ?: return ""

        val len = pattern.size
        val buf = StringBuilder()
        for (i in 0 until len) {
            val dot = pattern[i]
            buf.append(dot.row * patternLockView.dotCount + dot.column + 1)
        }
        return buf.toString()
    }

    /**
     * The first attempt becomes a one-element array. Later attempts parse the existing array,
     * append the new record and serialize it again, so answerString always holds every recorded
     * attempt in order.
     */
    private fun setAnswerString(pattern: PatternLockModel) {
        answerString = if (answerString.isEmpty()) {
                gson.toJson(listOf(pattern), object : TypeToken<List<PatternLockModel?>?>() {}.getType())
            } else {
                val models = (gson.fromJson<Any>(
                    answerString,
                    type
                )
                        as ArrayList<PatternLockModel>)
                    .also {
                        it.add(pattern)
                    }
                gson.toJson(models, type)
            }
    }

    /**
     * Does nothing, so recorded attempts are never cleared from answerString.
     */
    override fun clearAnswer() {
    }

    /**
     * Disposing first stops callbacks from touching the view after teardown. A finished item
     * clears the saved history, and an unfinished one saves answerString so its attempts carry
     * over.
     */
    override fun destroy(context: Context?) {
        disposable.disposeIfNotNull()

        if (patternItemHistory != null)
            patternItemHistory!!.value = if (finished) "" else answerString

        binding = null
        super.destroy(context)
    }

    /**
     * Until the item is finished the form sees no answer.
     */
    override fun getAnswer(): IAnswerData? =
        if (finished) StringData(answerString) else null

    override fun init() {
        super.init()

        initializeVariables()

        setBackgroundColor(
            try {
                Color.parseColor(backgroundColor)
            } catch (e: IllegalArgumentException) {
                lanterenXS.getInstance().showToast(context.getString(R.string.color_string_input_error), 1)
                Color.parseColor("#00000000")
            }
        )

        // inflate pattern lock view and bind it
        val view = LayoutInflater.from(context).inflate(R.layout.item_format_pattern, null)
        binding = ItemFormatPatternBinding.bind(view)

        val patternLockView = binding!!.patternLockView

        patternLockView.setEnableHapticFeedback(false)
        // Any entry that is not an integer sends the whole pattern to the fallback, after a toast.
        val pattern = try {
            pattern.split(",").map { it.toInt() }
                .map { it - 1 }.map { PatternLockView.Dot.of(it) }
        } catch (e: Exception) {
            lanterenXS.getInstance().showToast(context.getString(R.string.pattern_input_error), 1)
            listOf(
                PatternLockView.Dot.of(0),
                PatternLockView.Dot.of(4),
                PatternLockView.Dot.of(8)
            )
        }

        // question has been answered (and history should not be advanced)
        val answerText = mPrompt.answerText
        // A saved answer means the item is done. The view is disabled and shows the pattern in
        // mode 0 if any attempt was correct, otherwise in mode 1 if that flag is on.
        if (answerText != null) {
            finished = true
            answerString = answerText

            val pair = (gson.fromJson<Any>(answerText, type) as List<PatternLockModel>)
                .map { it.correctPattern }.any { it }

            patternLockView.isEnabled = false
            if (pair)
                patternLockView.setPattern(0, pattern)
            else if (showPatternAfterExceedingAttempts)
                patternLockView.setPattern(1, pattern)

        } else {
            // Attempt numbering continues from the saved history. Two stored attempts make the
            // next one number 3.
            val history = patternItemHistory?.value ?: ""
            // get the current attempt
            var current = 1
            if (history.isNotEmpty())
                current += (gson.fromJson<Any>(history, type) as ArrayList<*>).size
            // The history has been read into current and answerString and is cleared here.
            // destroy writes it back if the item is still unfinished.
            patternItemHistory?.value = ""
            answerString = history

            // Zip pairs the nth duration, the nth completed pattern and the nth attempt number.
            // range emits attemptCount numbers, so the stream completes after that many attempts.
            disposable = Observable.zip(
                    durationObservable(patternLockView),
                    PatternLockObservables.patternComplete(patternLockView),
                    Observable.range(current, attemptCount!!),
                    combineToModel(pattern)
                )
                .flatMap { model ->
                    if (model.correctPattern) {
                        // A correct drawing is held for 200 ms before it is handled.
                        Observable.just(model).delay(200, TimeUnit.MILLISECONDS)
                    } else if (model.attempt == attemptCount) {
                        // The error path skips handleSubscribe, so this last failed attempt is
                        // recorded here before the error ends the stream.
                        setAnswerString(model)
                        Observable.error(IllegalStateException())
                    } else {
                        Observable.just(model)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { pattern ->
                        handleSubscribe(patternLockView, pattern)
                    },
                    Consumer<Throwable> {
                        // Marking the item finished makes getAnswer return all attempts and makes
                        // destroy clear the history.
                        finished = true
                        patternLockView.isEnabled = false
                        if (showPatternAfterExceedingAttempts)
                            patternLockView.setPattern(1, pattern)
                        else
                            patternLockView.viewMode = 2
                    }
                )
        }
        addView(view, calculateLayoutParams())
    }

    /**
     * Re-adds the same root view with freshly computed parameters. It does nothing once destroy
     * has cleared the binding.
     */
    override fun resize() {
        binding?.root?.let {
            this.removeView(it)
            addView(it, calculateLayoutParams())
        }
    }

    override fun setFocus(context: Context?) {
    }

    /**
     * Ignores the listener, so no long-click handler is attached to this item.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
    }
}
