/*
 * Base for items whose answer comes from another app started by an intent. init creates an
 * EditText that is never added to the layout and serves only to hold the answer text, plus a card
 * button and a status text. Tapping the card builds an intent with config, question and
 * participant extras, starts it for result with request code 10, and stores a canceled marker as
 * the answer. A returned intent reaches setBinaryData: its "value" extra becomes the answer and
 * subclasses read the rest through setExternalData. setFocus then reports in the status text
 * whether a real result exists.
 */
package com.lanteren.xs.android.stdlib.itemformats.external

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.ui.Cards
import com.lanteren.xs.android.stdlib.itemformats.IPausable

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.listeners.AdvanceToNextListener
import org.raltalor.collect.android.logic.IFormController

import timber.log.Timber

abstract class AbstractExternalItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : ItemFormat(context, prompt, formController), IBinaryWidget, IPausable {
    protected var listener: AdvanceToNextListener? = null
    private var mCaptureButton: CardView? = null
    private var resultView: TextView? = null
    private var cardTitleView: TextView? = null
    protected var mAnswer: EditText? = null

    /**
     * Treated first as a package name for a launch intent, then as an intent action if no launch
     * intent is found.
     */
    var abstractIntent: String? = ""
    /**
     * Passed unchanged to the external app as the XS_config extra.
     */
    var abstractExtra: String? = ""
    var abstractTitle: String? = ""

    @Suppress("DEPRECATION")
    private fun buildIntent(): Intent {
        // Build the intent, using the package generated from intent-field if install else try to load directly by intent name
        val pm = context.packageManager
        // getLaunchIntentForPackage returns null when the package has no launchable activity, so
        // the value falls back to an action string; a null abstractIntent throws here.
        var i = pm.getLaunchIntentForPackage(abstractIntent!!)
        if (i == null)
            i = Intent(abstractIntent)

        i.putExtra("XS_config", abstractExtra)
        i.putExtra("XS_required", mPrompt.isRequired)
        i.putExtra("XS_question", mPrompt.longText)

        // We are fetching server, study and participantId from the lanterenXS app and pass it to 3rd party app
        try {
            val probandInfo = lanterenXS.getInstance().probandInfo
            i.putExtra("XS_server", probandInfo.instanceUrl)
            i.putExtra("XS_studyId", probandInfo.studyId)
            i.putExtra("XS_participantId", probandInfo.probandId)
        } catch (e: Exception) {
            Timber.e(e)
        }
        return i
    }

    override fun getAnswer(): IAnswerData? {
        var s: String? = null
        // Any non-empty text counts, so after a launch with no result the answer is the literal
        // canceled marker string.
        if (mAnswer != null && mAnswer!!.text != null) {
            s = mAnswer!!.text.toString()
        }
        return if (s != null && s.isNotEmpty()) StringData(s) else null
    }

    /**
     * Enables the view and applies the shared params; a null view is skipped.
     */
    private fun setLayout(params: TableLayout.LayoutParams, view: View?) {
        if (view != null) {
            view.isEnabled = true
            view.layoutParams = params
        }
    }

    override fun init() {
        super.init()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val params = TableLayout.LayoutParams()
        mQuestionText.visibility = GONE
        mAnswer = inflater.inflate(R.layout.appcompat_edittext, null) as EditText
        mCaptureButton = inflater.inflate(R.layout.button_cardview, null) as CardView
        resultView = inflater.inflate(R.layout.status_textview, null) as TextView

        setLayout(params, mCaptureButton)
        setLayout(params, resultView)

        // Restores the saved answer so the check below and setFocus see it.
        val existingAnswer = mPrompt.answerText
        if (existingAnswer != null) {
            mAnswer!!.setText(existingAnswer)
        }
        val cardTitleView = mCaptureButton!!.findViewById<View>(R.id.cardviewTitle) as TextView
        cardTitleView.text = abstractTitle
        cardTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())

        this.cardTitleView = cardTitleView

        // The card is passed to Cards.enableCard with false only for a real result; empty text or
        // the canceled marker leaves it as inflated.
        if (mAnswer != null && mAnswer!!.text != null && mAnswer!!.text.length > 0 && mAnswer!!.text.toString() != "{\"canceled\": true}") {
            Cards.enableCard(mCaptureButton, false)
        }

        mCaptureButton!!.setOnClickListener {
            val intent = buildIntent()
            try {
                (getContext() as Activity).startActivityForResult(intent, 10)
                // Marks the answer as canceled until the external app returns a result
                mAnswer!!.setText("{\"canceled\": true}")
            } catch (e: ActivityNotFoundException) {
                // The not-installed string is non-empty, so getAnswer then returns it as the
                // answer.
                lanterenXS.getInstance().showToast(context.getString(R.string.toast_app_not_found), Toast.LENGTH_LONG)
                mAnswer!!.setText(context.getString(R.string.app_not_installed))
            }
        }

        addView(mCaptureButton)
        addView(resultView)
    }

    override fun destroy(context: Context) {
    }

    /**
     * Always true, so this item keeps accepting data returned from the external app.
     */
    override fun isWaitingForBinaryData(): Boolean {
        return true
    }

    /**
     * A missing "value" extra makes getStringExtra return null, which empties the text rather than
     * showing the toast. The toast appears only when an exception is thrown, for example when the
     * object is not an Intent or when setExternalData throws.
     */
    override fun setBinaryData(intent: Any) {
        try {
            val resultIntent = intent as Intent
            val value = resultIntent.getStringExtra("value")
            mAnswer!!.setText(value)
            // Set external data using abstract method implemented by subclasses
            setExternalData(resultIntent)
        } catch (e: Exception) {
            lanterenXS.getInstance().showToast("Did not receive a return 'value' from the external app.", Toast.LENGTH_LONG)
        }
    }

    override fun cancelLongPress() {
        // not needed here
    }

    /**
     * Setting null leaves the EditText empty, so getAnswer then returns null.
     */
    override fun clearAnswer() {
        if (mAnswer != null) {
            mAnswer!!.setText(null)
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Focus changes are ignored
    }

    /**
     * Key presses with Alt held are reported as unhandled; all others go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.isAltPressed) {
            false
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Empty text leaves the status unchanged, and the canceled marker shows the no-result string.
     * Any other text, including the not-installed message, shows the success string.
     */
    override fun setFocus(context: Context) {
        val answer = mAnswer!!.text.toString()
        if (answer.isNotEmpty()) {
            if (answer == "{\"canceled\": true}")
                resultView!!.setText(R.string.external_item_no_result)
            else
                resultView!!.setText(R.string.external_item_result_ok)
        }
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        // Ignored so that long presses have no effect
    }

    /**
     * Called from setBinaryData with the intent returned by the external app.
     */
    protected abstract fun setExternalData(intent: Intent)
}
