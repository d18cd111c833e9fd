/*
 * Wraps a DefaultWebView together with an error layout and retry button, switching between them as
 * pages fail or finish loading. Events from the inner web view, including downloads, are forwarded
 * to one host-supplied Callback, and the latest reported URL is kept so retry can reload it. The
 * error and page-finished handlers share the hasError flag: an offline failure shows the error
 * layout, and the following page finish leaves it showing while clearing the flag.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivo.pgcvideomaker.module_h5.R
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject
import util.NetworkUtils

/**
 * attrs has no default value, so no shorter constructor overload is generated and callers must
 * always pass attributes.
 */
class WebViewWithError @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {


    interface Callback {
        fun onJsCall(param: JSONObject): Boolean
        fun onMessage(msg: String?)
        fun onUrlChanged(url: String?)
        fun onProgressChanged(progress: Int)
        fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        )
    }

    /**
     * Both properties delegate to the inner web view and are null when it was not found.
     */
    val currentPhotoInfo: BaseWebView.PhotoInfo?
        get() = webView?.currentPhotoInfo
    val photoCallBack: ValueCallback<Array<Uri?>>?
        get() = webView?.photoCallBack

    /**
     * Updated from onUrlChanged and read by the retry button.
     */
    private var url: String? = null
    /**
     * Set only by an offline load error and cleared at the end of every onPageFinished.
     */
    private var hasError: Boolean = false
    var webView: DefaultWebView? = null
    private var callback: Callback? = null

    init {
        // With attachToRoot true the returned view is this frame, so the lookups below search its
        // inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.webview_with_error, this, true)
        webView = view.findViewById(R.id.web_view)
        val errorLayout: LinearLayout = view.findViewById(R.id.error_layout)
        val retry: TextView = view.findViewById(R.id.retry)
        retry.setOnClickListener {
            // Reloads the last url reported by the web view, or an empty string if none has
            // been reported yet.
            webView?.loadUrl(url ?: "")
        }
        webView?.setCallback(object :DefaultWebView.WebCallback{
            override fun onJsCall(param: JSONObject): Boolean {
                callback?.onJsCall(param)
                // Returns true whatever the host callback returns, and also when no callback is
                // set.
                return true
            }

            override fun onMessage(msg: String?) {
                callback?.onMessage(msg)
            }

            override fun onUrlChanged(url: String?) {
                // The qualified this is needed because the parameter url shadows the field.
                this@WebViewWithError.url = url
                callback?.onUrlChanged(url)
            }

            override fun onProgressChanged(progress: Int) {
                callback?.onProgressChanged(progress)
            }

            override fun onReceivedError(
                view: WebView?
            ) {
                // The error page is only shown while the network is unavailable
                if (!NetworkUtils.isConnected()) {

                    hasError = true
                    webView?.visibility = View.GONE
                    errorLayout.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished() {
                // After an error this skips re-showing the page once, so only a later clean finish
                // restores the web view.
                if (!hasError) {
                    webView?.visibility = View.VISIBLE
                    errorLayout?.visibility = View.GONE
                }
                hasError = false
            }

        })
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            callback?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    /**
     * Replaces any earlier callback; events raised before this call are dropped.
     */
    fun setCallBack(callBack: Callback){
        this.callback=callBack
    }
}
