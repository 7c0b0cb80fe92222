/*
 * Contract for a page-load lifecycle: started, finished with the view, and failed with a nullable
 * code.
 */
package unnamed

import android.webkit.WebView

/**
 * Page events a JsWebViewClient reports to its screen.
 */
interface WebViewCallback {
    fun onPageStarted()

    fun onPageFinished(view: WebView?)

    /** errorCode is one of WebViewClient's ERROR_ codes. */
    fun onError(errorCode: Int?)
}
