/*
 * Wraps a WebView in a swipe-to-refresh layout with a progress bar, and routes page loads so that
 * requests to the proband's instance carry an Authorization header. init() inflates the layout
 * before the XML attributes are applied, so the property setters can reach the swipe layout and
 * the progress bar. A private WebViewClient drives the loading indicators, replaces failed pages
 * with an error message, decides how each clicked link opens and can scroll instance pages down
 * once they finish. Header choice and link routing share isInstanceUrl, which compares scheme,
 * host, port and path prefix against the instance URL. destroy() removes the scroll listener and
 * releases the WebView.
 */
package com.lanteren.xs.android.core.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestClient

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

import timber.log.Timber

class LanterenWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), KoinComponent {

    // **********************************************************************************************************
    // properties
    // **********************************************************************************************************
    private val probandInfo: RestClient.ProbandInfo? = (get<Context>(named<lanterenXS>()) as lanterenXS).probandInfo
    /**
     * These are assigned by init() from the inflated layout.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressBar: ProgressBar? = null
    private var mOnScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var webView: WebView? = null
    /**
     * This Handler is bound to the constructing thread's looper and runs the delayed scroll posted
     * from onPageFinished.
     */
    private val mWebViewScrollHandler = Handler()
    private val mScrollWebViewTask = Runnable {
        // pageDown(true) scrolls to the bottom of the page rather than by one page.
        webView!!.pageDown(true)
    }
    /**
     * These extra headers go with every loadUrl made from this class; Authorization is added per
     * request and is not stored here.
     */
    private var headers: MutableMap<String, String> = HashMap()
    /**
     * With links disabled, this is the only URL that shouldOverrideUrlLoading still loads.
     */
    var staticUrl: String = ""
    var areLinksEnabled = false
    var scrollDownIfFinished = false
    /**
     * This is called after onReceivedError has replaced the page with the error message.
     */
    var errorListener: (() -> Unit)? = null

    var openLinksOutsideOfWebview: Boolean = false
    var isSwipeToRefreshEnabled = false
        set(value) {
            field = value
            // The scroll listener in init() also writes this, enabling swipe only while the page
            // is at the top.
            swipeRefreshLayout?.isEnabled = value
        }
    var isProgressBarEnabled = false
        set(value) {
            field = value
            progressBar?.isVisible = value
        }

    init {
        // The order matters: init() must inflate and assign the views first, so that the setters
        // called from applyAttributes update them.
        init()
        applyAttributes(attrs)
    }

    // **********************************************************************************************************
    // init
    // **********************************************************************************************************
    private fun applyAttributes(attrs: AttributeSet?) {
        // Without XML attributes, links, swipe and progress bar are all enabled, unlike the false
        // field defaults.
        if (attrs == null) {
            areLinksEnabled = true
            isSwipeToRefreshEnabled = true
            isProgressBarEnabled = true
            openLinksOutsideOfWebview = false
        } else {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.LanterenWebView, 0, 0
            )
            try {
                areLinksEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_enableLinks, true)
                openLinksOutsideOfWebview = typedArray.getBoolean(R.styleable.LanterenWebView_openLinksOutsideOfWebview, false)
                isSwipeToRefreshEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_enableSwipeToRefresh, true)
                isProgressBarEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_enableProgressBar, true)
            } finally {
                // recycle runs in finally, so the TypedArray is returned even if reading an
                // attribute throws.
                typedArray.recycle()
            }
        }
    }

    /**
     * Initializes the webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        View.inflate(context, R.layout.lanteren_webview, this).run {
            webView = findViewById(R.id.lanterenWebViewPlaceholder)
            swipeRefreshLayout = findViewById(R.id.lanterenSwipeToRefreshLayout)
            progressBar = findViewById(R.id.lanterenWebViewProgressBar)

            webView?.let { webView ->
                // enable javascript
                webView.webViewClient = LanterenWebViewClient()
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
                // This stops parents from intercepting touches, so scroll gestures reach the
                // WebView. Returning false still lets the WebView handle the event itself.
                webView.setOnTouchListener { _, _ ->
                    webView.requestDisallowInterceptTouchEvent(true)
                    false
                }
            }

            webView?.webChromeClient = @SuppressLint("SetJavaScriptEnabled")
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar?.progress = newProgress
                    // A progress of 100 means loading is complete, so both indicators are cleared
                    // here.
                    if (newProgress == 100) {
                        progressBar?.isVisible = false
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            }

            swipeRefreshLayout?.also {
                it.setOnRefreshListener { webView?.reload() }
                mOnScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                    if (isSwipeToRefreshEnabled) {
                        // Swipe is enabled only at scrollY 0. A null webView counts as scrolled
                        // (1), so swipe is then disabled.
                        it.isEnabled = (webView?.scrollY ?: 1) == 0
                    }
                }
                // The listener is kept in a field so destroy() can remove this exact instance.
                it.viewTreeObserver.addOnScrollChangedListener(mOnScrollChangedListener)
            }
        }
    }

    // **********************************************************************************************************
    // Public api
    // **********************************************************************************************************
    /**
     * Loads data from a static html string
     */
    fun loadData(htmlValue: String?, mimeType: String?, encoding: String?) {
        // The base and history URLs are empty, and htmlValue!! throws a NullPointerException on
        // null.
        webView?.loadDataWithBaseURL("", htmlValue!!, mimeType, encoding, "")
    }

    /**
     * Same goal as loadData function, but with baseURL and history URL parameters
     */
    fun loadDataWithBaseURL(
        baseUrl: String?,
        htmlValue: String?,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        webView?.loadDataWithBaseURL(
            baseUrl, htmlValue!!, mimeType, encoding, historyUrl
        )
    }

    fun loadUrl(url: String) {
        // Headers are chosen per URL, so the Authorization token is sent only to the instance.
        webView?.loadUrl(url, headersFor(url))
    }

    private fun isInstanceUrl(url: String): Boolean {
        // Without probandInfo or an instance URL, no URL counts as an instance URL.
        val instanceUrl = probandInfo?.instanceUrl ?: return false
        val target = Uri.parse(url)
        val instance = Uri.parse(instanceUrl.toString())
        val targetHost = target.host ?: return false
        return target.scheme.equals(instance.scheme, ignoreCase = true) &&
            targetHost.equals(instance.host, ignoreCase = true) &&
            target.port == instance.port &&
            (target.path ?: "").startsWith((instance.path ?: "").trimEnd('/'))
    }

    private fun headersFor(url: String): Map<String, String> {
        val info = probandInfo
        // `Map + pair` builds a new map, so the shared headers map is left unchanged, and the
        // token here overrides any Authorization entry already in headers.
        return if (info != null && isInstanceUrl(url)) headers + ("Authorization" to info.authToken) else headers
    }

    /**
     * Adds a header to the http request to the webview
     * @param key
     * @param value
     */
    fun addHeader(key: String, value: String) {
        // A later call with the same key overwrites the value, and the header applies only to
        // later loads.
        headers[key] = value
    }

    /**
     * Scrolls the webview down to the bottom of the page once a page of the instance has finished loading
     * and enables or disables swipe to refresh accordingly
     * @param scrollDownIfFinished
     */
    fun scrollDownIfFinished(scrollDownIfFinished: Boolean) {
        this.scrollDownIfFinished = scrollDownIfFinished
        // This sets the layout directly without changing isSwipeToRefreshEnabled, so while that
        // flag is true the scroll listener can overwrite it on the next scroll.
        swipeRefreshLayout?.isEnabled = scrollDownIfFinished
    }

    /**
     * Removes the scroll listener and releases the internal WebView resources.
     */
    fun destroy() {
        swipeRefreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(mOnScrollChangedListener)
        webView?.destroy()
    }

    /**
     * Sets the background color of the webview and the layout
     */
    override fun setBackgroundColor(color: Int) {
        // Both are set so the page area and the surrounding frame show the same color.
        webView?.setBackgroundColor(color)
        super.setBackgroundColor(color)
    }

    /**
     * This exposes the inner WebView, which is null if the layout had no view with that id.
     */
    fun getWebView() = webView

    // *******************************************************************************************************************************
    // Webviewclient
    // *******************************************************************************************************************************
    private inner class LanterenWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Scroll down with a delay if the page completely finished loading
            if (scrollDownIfFinished) {
                // Removing first cancels any pending scroll, so quick successive page finishes
                // lead to one scroll 100 ms after the last instance page.
                mWebViewScrollHandler.removeCallbacks(mScrollWebViewTask)
                if (url != null && isInstanceUrl(url)) {
                    mWebViewScrollHandler.postDelayed(mScrollWebViewTask, 100)
                }
            }
        }

        @SuppressLint("NewApi")
        override fun onPageStarted(view: WebView?, url: String?, facIcon: Bitmap?) {
            super.onPageStarted(view, url, facIcon)

            // Each indicator is shown only when its flag allows; onProgressChanged hides them
            // again at 100.
            if (isSwipeToRefreshEnabled) swipeRefreshLayout?.isRefreshing = true
            if (isProgressBarEnabled) progressBar?.isVisible = true
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // The failing page is replaced with the error string as HTML, then the error is logged
            // and errorListener is notified.
            view?.loadDataWithBaseURL(
                null, resources.getString(R.string.messaging_err_404), "text/html", "UTF-8", null
            )
            Timber.e("Couldn't load website! error code: $errorCode description: $description")
            errorListener?.invoke()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every branch returns true, so the WebView never navigates on its own and each
            // allowed navigation is started here.
            return if (areLinksEnabled) {
                if (openLinksOutsideOfWebview) {
                    try {
                        // If no app handles the intent, the error is only logged and the WebView
                        // stays on the current page.
                        context.startActivity((Intent(Intent.ACTION_VIEW)).apply { data = Uri.parse(url) })
                    } catch (e: ActivityNotFoundException) {
                        Timber.e(e, "No app found to open link")
                    }
                    return true
                } else if (isInstanceUrl(url)) {
                    // Instance links are loaded with the stored headers plus the Authorization
                    // token.
                    view.loadUrl(url, headersFor(url))
                    true
                } else {
                    // Other sites are loaded without this class's headers.
                    view.loadUrl(url)
                    true
                }
            } else {
                // With links disabled, only a navigation to staticUrl is loaded; every other link
                // is swallowed.
                if (url == staticUrl) {
                    view.loadUrl(url)
                    true
                } else true
            }
        }
    }
}
