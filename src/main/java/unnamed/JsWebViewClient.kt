/*
 * Passes WebView page events to an optional WebViewCallback: start, finish with the view, and load
 * errors with their code. Each override calls the base implementation first and the callback after
 * it, only if a callback is set.
 */
package unnamed

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps every page inside the WebView and reports page start, finish and main-frame load errors
 * to the callback set by setWebViewCallback.
 */
class JsWebViewClient : WebViewClient() {

    /**
     * Null until setWebViewCallback is called; setting null later stops all further notifications.
     */
    private var webViewCallback: WebViewCallback? = null

    fun setWebViewCallback(callback: WebViewCallback?) {
        webViewCallback = callback
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewCallback?.onPageStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewCallback?.onPageFinished(view)
    }

    /**
     * This is the deprecated overload that takes an int code; only errorCode reaches the callback,
     * and the description and URL are dropped.
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        webViewCallback?.onError(errorCode)
    }
}
