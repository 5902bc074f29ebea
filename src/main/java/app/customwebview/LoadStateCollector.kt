/*
 * Handles each load result from the ad web interface. On success it stores owner's webVersion as
 * the last working version and asks the page for its app version. On failure it reports a
 * rendering-failure analytics event. In both cases it then frees the permit held in SemaphoreGate
 * under the key built from owner's placement and ad unit type, so a waiter on that key can acquire
 * it.
 */
package app.customwebview

import android.webkit.ValueCallback
import app.analytics.AnalyticsEventReporter
import app.common.AppLogger
import app.ads.SemaphoreGate
import kotlinx.coroutines.flow.FlowCollector

class LoadStateCollector(
    private val owner: CustomWebView
) : FlowCollector<Boolean> {

    fun onLoadFinished(loadSuccess: Boolean) {
        AppLogger.logInfo("WEB_VERSION_PATH", "loadSuccess = $loadSuccess")
        if (loadSuccess) {
            owner.versionProvider.apply {
                prefs.edit().putString("last_working_zip_version", owner.webVersion)
                    .apply()
            }
            // The callback runs later, when the page returns its JavaScript result. Only a
            // non-empty result that passes the pattern check is trimmed and stored through
            // setHtmlReturnVersion.
            val webViewCallback = ValueCallback<String?> { res ->
                if (res!!.isNotEmpty() && res.trim(*charArrayOf()).matches("".toRegex())) {
                    AppLogger.logInfo("WEB_VERSION_PATH", "getReactAppVersion = $res")
                    owner.versionProvider.setHtmlReturnVersion(res.trim(*charArrayOf()))
                }
            }
            owner.webView.evaluateJavascript("javascript: getReactAppVersion()", webViewCallback)
        } else {
            AnalyticsEventReporter.reportEvent(
                context = owner.context,
                eventId = "ad_webview_rendering_failure",
                failureReason = owner.errorDescription,
                action = "action",
                moduleType = "Suggested_Apps_Wider",
                auid = "1202"
            )
        }
        try {
            // Release the load permit held for this placement and ad unit
            val key = "${owner.placementId}_${owner.adUnitType}"
            var semaphore = SemaphoreGate.semaphores[key]
            if (semaphore != null) {
                // It releases only when no permits are free, so a repeated finish event for the
                // same key adds no extra permit.
                if (semaphore.availablePermits == 0) {
                    semaphore.release()
                }
            }
        } catch (e: Exception) { }
    }

    override suspend fun emit(value: Boolean) { onLoadFinished(value) }
}
