/*
 * Shows a single-choice question as one radio button per choice, each wrapped in a MediaLayout
 * with an ImageView placed before it. The buttons are not in a group, so onCheckedChanged unchecks
 * the others whenever one is checked. getAnswer maps the index of the checked button back to
 * mItems. Choice labels have \{key} placeholders replaced by stored variable values. When
 * autoAdvance is on, checking a button after init asks the listener to advance.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.rey.material.R
import com.rey.material.widget.RadioButton

import java.util.Vector

import org.javarosa.core.model.SelectChoice
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.SelectOneData
import org.javarosa.core.model.data.helper.Selection
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController
import org.raltalor.collect.android.views.MediaLayout

import timber.log.Timber

@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.SelectOneItem",
        category = "Select",
        control = "select1",
        datatype = "select1",
        description = "Select one option.",
        ios = true,
        name = "Select One",
        visibility = Level.BETA,
        web = true,
        weight = "20")
class SelectOneItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : AutoAdvanceSavableAsVariableItemFormat(context, prompt, formController),
        CompoundButton.OnCheckedChangeListener {

    private var mItems: List<SelectChoice>? = null
    private var buttons: Vector<RadioButton>? = null
    private var layout: Vector<MediaLayout>? = null

    private var initializing = true

    /**
     * Scans in order and returns the first checked index, or -1 if none. The index lines up with
     * mItems because buttons are added in the order of mPrompt.selectChoices, which mItems holds.
     */
    private val checkedId: Int
        get() {
            for (i in buttons!!.indices) {
                if (buttons!![i].isChecked)
                    return i
            }

            return -1
        }

    private fun getSelectionPromptText(choice: SelectChoice): String {
        val selectChoiceText = mPrompt.getSelectChoiceText(choice)
        try {
            // Matches a literal backslash, an opening brace, any text without a closing brace,
            // then a closing brace.
            val regex = """\\\{([^}]*)\}""".toRegex()
            return regex.replace(selectChoiceText!!) {
                // igore first and last charakter which are mostly "\{" and "}"
                val key = it.value.substring(2, it.value.length - 1)
                // For "Score: \{points}", the key is "points", and the match is replaced by its
                // stored value, or by nothing if it is missing or "NULL".
                val variable = Variables.getInstance()[key]

                // if value in variable storage is empty replace it with nothing
                if (variable?.value == null || variable.value == null || variable.value == "NULL") {
                    ""
                } else {
                    variable.value
                }
            }
        } catch (exception: Exception) {
            // On any failure the unsubstituted choice text is returned.
            Timber.e(exception)
        }

        return selectChoiceText
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun cancelLongPress() {
        super.cancelLongPress()

        for (button in buttons!!) {
            button.cancelLongPress()
        }
    }

    /**
     * Unchecks only the first checked button, since onCheckedChanged keeps at most one checked.
     */
    override fun clearAnswer() {
        for (vw in buttons!!) {
            if (vw.isChecked) {
                vw.isChecked = false
                break
            }
        }
    }

    override fun getAnswer(): IAnswerData? {
        val i = checkedId
        return if (i == -1) {
            null
        } else {
            // The checked choice is wrapped as a SelectOneData answer.
            val sc = mItems!!.elementAt(i)
            SelectOneData(Selection(sc))
        }
    }

    override fun init() {
        super.init()

        // Set before buttons are pre-checked, so restoring a saved answer does not trigger
        // auto-advance.
        initializing = true

        // suck available choices
        mItems = mPrompt.selectChoices
        buttons = Vector()
        layout = Vector()

        // now create new views
        val selection = if (mPrompt.answerValue != null) (mPrompt.answerValue.value as Selection).value else null

        val selectChoices = mPrompt.selectChoices
        if (selectChoices != null) {
            for ((i, item) in selectChoices.withIndex()) {
                // Create the button.
                val button = RadioButton(context)
                button.setOnCheckedChangeListener(this)
                button.applyStyle(R.style.Material_Drawable_RadioButton)
                button.text = getSelectionPromptText(item)
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toFloat())
                // Read-only prompts get buttons that can be neither changed nor focused.
                button.isEnabled = !mPrompt.isReadOnly
                button.isFocusable = !mPrompt.isReadOnly
                button.setPadding(DisplayUtil.dp2px(3.3333f, button.context), 0, 0, 0)
                buttons!!.add(button)


                // set whether this is pre-selected
                if (item.value == selection) {
                    button.isChecked = true
                }

                // Now create an image display for the selection.
                // It's always created, but just might not be shown.
                // Because image loading is not always done immediately, this is the way it has
                // to be.
                val image = ImageView(context)
                image.setPadding(0, DisplayUtil.dp2px(6.6666f, context), 0, 0)
                if (i != selectChoices.size) {
                    this.addView(image)
                }

                // Configure audio button
                val audioURI = mPrompt.getSpecialFormSelectChoiceText(item, "audio")

                // Now set up the image view
                val imageURI = mPrompt.getSpecialFormSelectChoiceText(item, "image")
                val videoURI = mPrompt.getSpecialFormSelectChoiceText(item, "video")
                val bigImageURI = mPrompt.getSpecialFormSelectChoiceText(item, "big-image")

                // Create the layout for audio, image, text
                val mediaLayout = MediaLayout(context)
                // The button is passed into the MediaLayout along with the choice's audio, image,
                // video and big-image references.
                mediaLayout.setAVT(button, audioURI, imageURI, videoURI, bigImageURI)
                this.addView(mediaLayout)
                layout!!.add(mediaLayout)
            }
        }
        // From here on, checking a button counts as user input.
        initializing = false
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking another button calls this again with isChecked false, which does nothing, so
        // there is no loop.
        if (isChecked) {
            for (button in buttons!!) {
                if (button.isChecked && buttonView != button) {
                    button.isChecked = false
                }
            }

            // autoAdvance is compared with true because it may be null.
            if (autoAdvance == true && !initializing) {
                if (listener != null) {
                    listener!!.advance()
                } else {
                    Timber.e("Listener is null")
                }
            }
        }
    }

    override fun setFocus(context: Context) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hide the soft keyboard if it's showing.
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        // Needs init to have built buttons first; each button gets the same listener.
        for (button in buttons!!) {
            button.setOnLongClickListener(l)
        }
    }
}
