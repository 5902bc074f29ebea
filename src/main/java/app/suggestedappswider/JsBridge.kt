/*
 * Exposes four @JavascriptInterface methods to page JavaScript and hands each call to the given
 * AdViewCallbacks, so the web content can report clicks, impressions, load success and errors.
 */
package app.suggestedappswider

import android.webkit.JavascriptInterface
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdViewCallbacks

internal class JsBridge(private val userCallbacks: AdViewCallbacks) {

    @JavascriptInterface
    fun onAdClicked(packageName: String) {
        userCallbacks.onAdClicked(packageName)
    }

    @JavascriptInterface
    fun onViewLoadedSuccessfully() {
        userCallbacks.onViewLoadedSuccessfully()
    }

    @JavascriptInterface
    fun onAdImpressionReceived(packageName: String) {
        userCallbacks.onAdImpressionReceived(packageName)
    }

    @JavascriptInterface
    fun onViewError(error: String) {
        // The raw error text from JavaScript is wrapped in an AppnextError first.
        userCallbacks.onViewError(AppnextError(error))
    }

}
