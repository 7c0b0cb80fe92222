/*
 * Hosts one WebView built in code instead of a layout, so the page fills the window.
 */
package com.brariro.hoo.ui.activity.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the pay page passed under "url" in a full-screen WebView.
 */
class H5PayActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of an external
        // browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without a "url" extra the WebView stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
