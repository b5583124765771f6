/*
 * Captures a barcode answer by opening BarcodeScannerActivity for a result and showing the scanned
 * text under a card button. initWithPermissions builds both views and wires the button. A click
 * sets mWaitingForData and launches the scanner with request code 2. The host then hands the
 * result Intent to setBinaryData, which puts its "SCAN_RESULT" text into mStringAnswer and clears
 * the flag. getAnswer reads that same text view back, so the visible text is the stored answer,
 * and the other members check isInitialized because the views exist only once initWithPermissions
 * has run.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.BarcodeScannerActivity
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.DisplayUtil

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    appearance = "com.lanteren.xs.android.stdlib.itemformats.BarcodeItem",
    control = "input",
    datatype = "barcode",
    name = "Barcode",
    description = "Scan a barcode.",
    category = "Multimedia",
    weight = "20",
    visibility = Level.BETA,
    androidPermissions = [android.Manifest.permission.CAMERA]
)
@SuppressLint("ViewConstructor")
class BarcodeItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : OneTimePermissionItemFormat(context, prompt, formController), IBinaryWidget {
    /**
     * Title inside the inflated card; it shows the capture label when there is no answer and the
     * replace label when a saved answer is loaded.
     */
    private lateinit var cardTitleView: TextView
    private lateinit var mGetBarcodeButton: CardView
    /**
     * Holds the answer as well as showing it: getAnswer reads this view's text rather than a
     * separate field.
     */
    private lateinit var mStringAnswer: TextView
    /**
     * True from a button click until a result is delivered or the launch fails;
     * isWaitingForBinaryData reports it to the host.
     */
    private var mWaitingForData = false

    /**
     * The isInitialized checks let this run before initWithPermissions without an
     * UninitializedPropertyAccessException.
     */
    override fun cancelLongPress() {
        super.cancelLongPress()
        if (::mGetBarcodeButton.isInitialized) {mGetBarcodeButton.cancelLongPress()}
        if (::mStringAnswer.isInitialized) {mStringAnswer.cancelLongPress()}
    }

    /**
     * TextView turns null text into an empty string, which getAnswer then reports as no answer.
     */
    override fun clearAnswer() {
        if (::mStringAnswer.isInitialized) {mStringAnswer.text = null}
        if (::mStringAnswer.isInitialized) {mStringAnswer.visibility = GONE}
        if (::cardTitleView.isInitialized) {cardTitleView.text = context.getString(R.string.barcode_capture)}
    }

    override fun getAnswer(): IAnswerData? {
        // Both null and "" map to a null answer, so a cleared or never-filled view yields no
        // StringData.
        val s: String? = if (::mStringAnswer.isInitialized) mStringAnswer.text?.toString() else null
        return if(s == null || s == "") null else StringData(s)
    }

    override fun initWithPermissions() {
        this.mWaitingForData = false
        this.orientation = LinearLayout.VERTICAL
        val lp = TableLayout.LayoutParams()
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the layout params are set explicitly on the next lines
        // instead of coming from the XML root.
        mGetBarcodeButton = inflater.inflate(R.layout.button_cardview, null) as CardView

        cardTitleView = mGetBarcodeButton.findViewById(R.id.cardviewTitle)!!
        if (::cardTitleView.isInitialized) {
            cardTitleView.setText(R.string.barcode_capture)
            cardTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, answerFontSize.toFloat())
        }

        // A read-only prompt leaves the button visible but disabled.
        mGetBarcodeButton.isEnabled = !this.mPrompt.isReadOnly
        mGetBarcodeButton.layoutParams = lp
        mGetBarcodeButton.setOnClickListener {
            // The flag is raised before the launch so the host knows this widget expects the
            // result; the catch block lowers it again if no scanner activity is found.
            mWaitingForData = true
            try {
                val intent = Intent(
                    mGetBarcodeButton.context,
                    BarcodeScannerActivity::class.java
                )
                intent.putExtra("BARCODE_ITEM", true)
                // Only ActivityNotFoundException is caught, so this cast requires the card's
                // context to be an Activity.
                val activity = mGetBarcodeButton.context as Activity
                // request code 2: barcode capture
                activity.startActivityForResult(intent, 2)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    mGetBarcodeButton.context,
                    mGetBarcodeButton.context.getString(R.string.barcode_scanner_error),
                    Toast.LENGTH_SHORT
                ).show()
                mWaitingForData = false
            }
        }

        val lpText = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lpText.setMargins(0, DisplayUtil.dp2px(8f, mGetBarcodeButton.context), 0, 0)

        mStringAnswer = TextView(mGetBarcodeButton.context)
        mStringAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, answerFontSize.toFloat())
        mStringAnswer.gravity = Gravity.CENTER
        mStringAnswer.layoutParams = lpText
        mStringAnswer.visibility = GONE

        // A saved answer switches the title to the replace label and shows the stored text at
        // once.
        val sa = mPrompt.answerText
        if (sa != null) {
            cardTitleView.text = context.getString(R.string.barcode_replace)
            mStringAnswer.text = sa
            mStringAnswer.visibility = VISIBLE
        }

        addView(mGetBarcodeButton)
        addView(mStringAnswer)
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * Requires a non-null Intent; the scanned text comes from its "SCAN_RESULT" extra.
     */
    override fun setBinaryData(binaryuri: Any?) {
        val i = binaryuri as Intent?
        val sc = i!!.getStringExtra("SCAN_RESULT")
        if (::mStringAnswer.isInitialized) {
            mStringAnswer.visibility = VISIBLE
            mStringAnswer.text = sc
        }
        mWaitingForData = false
    }

    /**
     * Hides the soft keyboard when focus arrives, since the widget has no text entry.
     */
    override fun setFocus(context: Context) {
        val inputManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * Forwards the listener to both child views so that a long press on either reaches it; before
     * initialization nothing is registered.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        if (::mStringAnswer.isInitialized) {
            mStringAnswer.setOnLongClickListener(l)
        }
        if (::mGetBarcodeButton.isInitialized) {
            mGetBarcodeButton.setOnLongClickListener(l)
        }
    }
}
