/*
 * Shows a web page inside this screen's WebView. onCreate inflates the layout, takes the URL from
 * the "url" intent extra, logs it and hands it to setupWebView, which installs the link-keeping
 * client, turns on JavaScript and wide viewport, then loads the page.
 */
package cn.galvivo.pgcvideomaker.module_h5.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.Logger
import cn.galvivo.basics.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import h5.R

@Route(path = "/h5/simple_h5_activity")
class SimpleH5Activity: BaseActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_h5)

        // This must run before setupWebView, since reading the lateinit webView earlier throws.
        webView = findViewById(R.id.webview)
        // A missing extra loads a blank page instead of failing.
        val url = intent.getStringExtra("url") ?: "about:blank"
        Logger.logWithTag("SimpleH5Activity", "onCreate, webview = $webView, url = $url")

        setupWebView(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(url: String) {
        webView.webViewClient = H5UrlOverrideClient()
        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
        }
        // Loading comes last so the client and settings apply to the first page.
        webView.loadUrl(url)
    }

    // Lets the WebView load every link itself instead of handing it to another app
    class H5UrlOverrideClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    companion object

}
