/*
 * On each true event, copies the page URL, campaign goal and package name from the WebViewData
 * into owner. It then loads that URL in the hidden web view under MarketRedirectWebViewClient and
 * starts a RedirectTimer with the suggested-apps timeout from the SDK config. False events are
 * ignored.
 */
package app.customwebview

import android.webkit.WebView
import app.common.AppLogger
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.R
import com.appnext.nexdk.domain.model.WebViewData
import kotlinx.coroutines.flow.FlowCollector

class WebViewDataCollector(
    private val owner: CustomWebView
) : FlowCollector<Pair<Boolean, WebViewData>> {

    override suspend fun emit(value: Pair<Boolean, WebViewData>) {
        if (value.first) {
            owner.pageUrl = value.second.url
            owner.campaignGoal = value.second.campaignGoal
            owner.appPackage = value.second.packageName
            AppLogger.logInfo("CustomWebView", "first url - ${owner.pageUrl}")

            // The layout must contain hidden_webView; if it does not, the !! throws.
            val hiddenWebView: WebView = owner.findViewById<WebView>(R.id.hidden_webView)!!
            CustomWebView.configureWebView(owner, hiddenWebView)
            // The client is set after configureWebView, so this client is the one in effect when
            // loading starts.
            hiddenWebView.webViewClient = MarketRedirectWebViewClient(owner)
            hiddenWebView.loadUrl(owner.pageUrl)

            var timeout: Long
            try {
                timeout = AppnextSDK.getInstance().sdkRepository.getSuggestedAppsConfig().configWebViewTimeout
                // The timer is kept on owner so MarketRedirectWebViewClient can cancel it when a
                // store link is reached. A config read failure only prints the stack trace, and
                // then no timer starts.
                owner.redirectTimer = RedirectTimer(timeout, owner).also { it.start() }
            } catch (t: Throwable) { t.printStackTrace() }
        }
    }
}
