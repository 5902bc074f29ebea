package app.customwebview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.common.AppLogger
import com.appnext.nexdk.AppnextSDK

class MarketRedirectWebViewClient(
    private val owner: CustomWebView
) : WebViewClient() {

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {

        super.onReceivedError(view, request, error)
        AppLogger.logError("WebViewError", error?.description.toString())
        // Only a failed page opens the market; a failed image or script does not.
        if (request?.isForMainFrame == false) return
        try {
            // The config is read only after the SDK reports it is initialized; otherwise the error
            // is just logged.
            if (AppnextSDK.getInstance().isInitialized()) {
                val config = AppnextSDK.getInstance().sdkRepository.getSuggestedAppsConfig()
                with(owner) {
                    if (config.configUrlAppProtection) {
                        val uri = Uri.parse("market://details?id=$appPackage")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // NEW_TASK lets startActivity work from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            try {
                                e.printStackTrace()
                                AppLogger.logError("WebAppInterface", "Error: ${e.message}")
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            } else {
                AppLogger.logError("Appnext", "SDK not Initilized generateRedirectWebViewClient")
            }


        } catch (t: Throwable) { t.printStackTrace() }

    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        try {
            val url = request?.url
            // request or its url may be null; toString then yields "null", which matches no prefix
            // below and is passed to shouldOverrideUrl.
            val urlString = url.toString()
            // about:blank is left for the web view to load and is not routed.
            if (urlString.contains("about:blank")) return false
            if (owner.campaignGoal != "new") {
                return CustomWebView.shouldOverrideUrl(owner, urlString, view, owner.context)
            } else {
                if (urlString.startsWith("https://play.google.com/store/apps/") || urlString.startsWith("market://")) {
                    // Stops the timer started in WebViewDataCollector, since the store link has
                    // now been reached.
                    owner.redirectTimer?.cancel()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        owner.context.startActivity(intent)
                    } catch (e: Exception) {
                        try {
                            e.printStackTrace()
                            AppLogger.logError("WebAppInterface", "Error: ${e.message}")
                        } catch (e: Throwable) {
                            AppLogger.logError("CustomWebView", e.localizedMessage)
                        }
                    }
                    // It returns true even when no activity could start, so the web view never
                    // loads the store URL itself.
                    return true
                } else {
                    return CustomWebView.shouldOverrideUrl(owner, urlString, view, owner.context)
                }
            }
        } catch (t: Throwable) {
            AppLogger.logError("CustomWebView", t.localizedMessage)
        }
        // This is reached only after something threw; false lets the web view load the URL as
        // normal.
        return false
    }
}
