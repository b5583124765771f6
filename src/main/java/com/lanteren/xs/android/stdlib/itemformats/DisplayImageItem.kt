/*
 * Displays an image file from the images directory in a WebView and records its path as the
 * answer. init resolves fileName through Util.setFileLocationString. Only when that gives a path
 * does it build an HTML page whose img tag points at the file and add the WebView; otherwise
 * nothing is shown. The answer depends on fileName alone, so clearAnswer hides the view but leaves
 * the answer in place.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.stdlib.Util

import java.io.File

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController

/**
 * Class to implement an item format that displays an image from the images directory.
 */

@ItemFormatAnnotation(name = "Display Image", description = "Displays an Image.", appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayImageItem", visibility = Level.BETA
        , category = "Output", datatype = "string", control = "input", weight = "30", readonly = "true")
class DisplayImageItem(context: Context?, prompt: FormEntryPrompt?, formController: IFormController?) : ItemFormat(context, prompt, formController) {
    override fun getAnswer(): IAnswerData? {
        // Any non-null fileName is returned, including after clearAnswer.
        fileName?.let { return StringData(fileName.toString()) }
        return null
    }

    override fun clearAnswer() {
        mImageDisplay?.visibility = INVISIBLE
    }

    @ItemFormatPropertyAnnotation(name = "Image Filename", description = "Image filename from the manifest.", visibility = Level.BETA)
    var fileName: String? = ""
    private var mImageDisplay: WebView? = null

    override fun init() {
        fileName = Util.setFileLocationString("images", mPrompt, "fileName")
        fileName?.let {
            mImageDisplay = WebView(getContext())
            mImageDisplay?.settings?.allowFileAccess = true
            mImageDisplay?.setVerticalScrollBarEnabled(false)
            mImageDisplay?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            mImageDisplay?.visibility = VISIBLE
            var imageAddress = File(it).absolutePath
            val html = "<body style=\"margin: 0; padding: 0\"><img align=\"middle\" src=\"file:///$imageAddress\" width=\"100%\"></body>"
            // The base URL is the start of the form instance path up to and including its first
            // separator, and the cast throws ClassCastException unless the context is a
            // FormEntryActivity. The html string is already built, so reusing imageAddress here
            // does not change the img source.
            imageAddress = ((context) as FormEntryActivity).instancePath.substring(0, ((context) as FormEntryActivity).instancePath.indexOf(File.separator) + 1)
            mImageDisplay?.loadDataWithBaseURL("file:///$imageAddress" + File.separator, html, "text/html", "utf-8", "")
            this.addView(mImageDisplay)
        }
    }

    override fun setFocus(context: Context) {
        // Hides the soft keyboard, since this item takes no typed input.
        val inputManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
    }
}
