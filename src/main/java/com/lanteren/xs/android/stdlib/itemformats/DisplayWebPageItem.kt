/*
 * Shows a web page inside a questionnaire item and never produces an answer. init inflates a
 * layout holding a LanterenWebView and a hidden reload button, and sizes it to most of the screen
 * height. It then loads the configured URL, optionally with participant query parameters appended
 * and an API_KEY header set. A load error shows the reload button, and tapping it reloads the same
 * URL and hides the button again. resize re-adds the root view with a recomputed height, and
 * destroy removes the view and destroys the web view.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.ui.LanterenWebView
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround
import com.lanteren.xs.android.core.utils.DisplayUtil
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController
import java.net.URLEncoder

/**
 * Displays a web page inside the questionnaire.
 */
@ItemFormatAnnotation(
    name = "Display Web-Page",
    category = "Output",
    description = "Display a given web page in this item.",
    datatype = "string",
    control = "input",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayWebPageItem",
    readonly = "true",
    weight = "40",
    visibility = Level.ALPHA
)
class DisplayWebPageItem(context: Context, p: FormEntryPrompt, formController: IFormController) : ItemFormat(context, p, formController), IResizable {
    @ItemFormatPropertyAnnotation(name = "URL", description = "URL to web page.", validation = "pattern: \"url\"", visibility = Level.ALPHA)
    var mUrl: String = ""

    @ItemFormatPropertyAnnotation(name = "Add Participant metadata to request.", description = "Add Participant metadata to request.", defaultValue = "false", visibility = Level.ALPHA)
    var addMetadata: Boolean? = false

    /**
     * Kept so that resize, destroy, focus and long-click handling can reach the inflated layout.
     * It stays null until init runs.
     */
    private var inflatedRootView: View? = null
    private var mWebView: LanterenWebView? = null

    override fun cancelLongPress() {
        super.cancelLongPress()
        inflatedRootView?.cancelLongPress()
    }

    override fun clearAnswer() {
        // no need for clearing answer
    }

    override fun destroy(context: Context) {
        super.destroy(context)
        // The view is detached from this item before the web view itself is destroyed.
        this.removeView(inflatedRootView)
        mWebView?.destroy()
    }

    override fun getAnswer(): IAnswerData? {
        // Will never answer something.
        return null
    }

    override fun init() {
        super.init()

        val inflater = LayoutInflater.from(context)
        inflatedRootView = inflater.inflate(R.layout.item_format_display_web_page, null)
        val reloadButton = inflatedRootView?.findViewById<ImageButton>(R.id.display_web_page_reload_button)
        mWebView = inflatedRootView?.findViewById<LanterenWebView>(R.id.display_web_page_webview)
        // The URL is fixed once per init, so the reload button reuses it without re-reading
        // participant info.
        val url = if (addMetadata == true) {
            val info = lanterenXS.getInstance().probandInfo
            // Only the server URL is URL-encoded, so characters such as ":" and "/" become %3A and
            // %2F. The study and participant ids are inserted as they are.
            val v = String.format(PARAMETER, URLEncoder.encode(info.instanceUrl.toString()), info.studyId, info.probandId)
            mUrl + v
        } else {
            mUrl
        }
        val displayMetrics = context.resources.displayMetrics
        // Height is the screen height minus twice the action bar height, one line of question text
        // and 16dp. For example, 2000px minus 2×150, minus 50, minus 44 (if 16dp is 44px) gives
        // 1606px.
        val height = displayMetrics.heightPixels - AndroidBug5497Workaround.getActionBarHeight(context) * 2 - mQuestionText.lineHeight - DisplayUtil.dp2px(16F, context)
        val rootViewParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height)
        this.addView(inflatedRootView, rootViewParams)
        mWebView?.also {
            val webView = it.getWebView()
            // Lets the page's viewport meta tag control its layout width.
            webView?.settings?.useWideViewPort = true
            // The reload button stays hidden until the web view reports a load error.
            it.errorListener = { reloadButton?.visibility = View.VISIBLE }

            // The anchored pattern matches only "API_KEY" or "API_KEY_1" to "API_KEY_9".
            // "API_KEY_0" and "API_KEY_10" do not match, and the first match in list order wins.
            val variable = Variables.getInstance().variables.find {
                // Find variable "API_KEY"
                Regex("^API_KEY(?:_[123456789])?$").containsMatchIn(it.name)
            }

            // The header is added only when metadata is enabled, so plain pages never receive the
            // key.
            if (variable != null && addMetadata == true) {
                // Set header with api key
                it.addHeader("API_KEY", variable.value)
            }

            // Load url
            it.loadUrl(url)
        }

        reloadButton?.setOnClickListener { _ ->
            mWebView?.loadUrl(url)
            // Hidden again until the next error listener call.
            reloadButton.visibility = View.GONE
        }
    }

    override fun resize() {
        // Does nothing before init, because there is no root view to resize yet.
        if (inflatedRootView != null) {
            this.removeView(inflatedRootView)
            val displayMetrics = context.resources.displayMetrics
            val height = displayMetrics.heightPixels - AndroidBug5497Workaround.getActionBarHeight(context) * 2 - mQuestionText.lineHeight - DisplayUtil.dp2px(16F, context)
            val rootViewParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height)
            this.addView(inflatedRootView, rootViewParams)
        }
    }

    override fun setFocus(context: Context) {
        inflatedRootView?.requestFocus()
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        inflatedRootView?.setOnLongClickListener(l)
    }

    companion object {
        /**
         * Positional placeholders: 1 is the encoded server URL, 2 the study id and 3 the
         * participant id.
         */
        private const val PARAMETER = "?server=%1\$s&studyId=%2\$s&participantId=%3\$s"
    }
}
