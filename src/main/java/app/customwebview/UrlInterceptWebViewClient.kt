package app.customwebview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.common.AppLogger

class UrlInterceptWebViewClient(
    private val owner: CustomWebView
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (url.startsWith("market://")) {
            try {
                val packageName = url.substringAfter("", "").substringBefore("&")
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry. The elvis then falls back to viewing the market link.
                val intent = view.context.packageManager
                    .getLaunchIntentForPackage(packageName) ?: Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
                view.context.startActivity(intent)
            } catch (e: Exception) {
                // opening the app or store is best effort
            }
            return true
        } else if (url.startsWith("https://")) {
            // The appassets host is the one served through owner.assetLoader, so those pages stay
            // in the web view and reach shouldInterceptRequest.
            return if (url.startsWith("https://appassets.androidplatform.net")) {
                false
            } else {
                CustomWebView.openUrlInBrowser(owner.context, url)
                true
            }
        }
        return false

    }

    /**
     * This overload uses the same routing as the request overload, for callers that pass only the
     * URL string.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        if (url.startsWith("market://")) {
            try {
                val packageName = url.substringAfter("", "").substringBefore("&")
                val intent = view.context.packageManager
                    .getLaunchIntentForPackage(packageName) ?: Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
                // The same fallback applies here: no launch intent means a VIEW intent for the
                // market link.
                view.context.startActivity(intent)
            } catch (e: Exception) {
                // opening the app or store is best effort
            }
            return true
        } else if (url.startsWith("https://")) {
            return if (url.startsWith("https://appassets.androidplatform.net")) {
                false
            } else {
                CustomWebView.openUrlInBrowser(owner.context, url)
                true
            }
        }
        return false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        AppLogger.logDebug("TEST", "onReceivedError ${error?.description}")
        super.onReceivedError(view, request, error)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        AppLogger.logDebug("WV_REQ", "request.url = ${request.url}")
        // A null response means assetLoader does not serve this URL, and the default handling at
        // the end applies.
        val response: WebResourceResponse? = owner.assetLoader.shouldInterceptRequest(request.url)
        if (response != null) {
            AppLogger.logDebug("WV_REQ", "response.mimeType = ${response.mimeType}")
            // The type is chosen by path so the web view treats scripts and stylesheets correctly.
            // For example, a path ending in .css is served as text/css whatever type the loader
            // reported.
            val fixedMimeType = when {
                request.url.toString().endsWith("") || request.url.toString().endsWith("") -> {
                    "text/javascript"
                }
                request.url.toString().endsWith(".css") -> {
                    "text/css"
                }
                else -> {
                    response.mimeType
                }
            }
            AppLogger.logDebug("WV_REQ", "Fixed response.mimeType = $fixedMimeType")
            // A new response is built because only the type changes. A missing encoding defaults
            // to utf-8, and the loader's data stream is passed on.
            return WebResourceResponse(fixedMimeType, response.encoding ?: "utf-8", response.data)
        }
        return super.shouldInterceptRequest(view, request)
    }
}
