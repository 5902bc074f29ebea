/*
 * Reports a "No Ads" outcome by giving an AppnextError with that text to the callback and then to
 * the listener. A throwable from either of them is sent as a crash report.
 */
package ads.loader

import app.ads.AdListener
import app.network.send.CrashReporter
import callbacks.AdsErrorListener
import callbacks.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.data.network.reports.model.CrashReport

class SuggestedAppsNoAdsHandler(private val callback: AdListener?, private val listener: LightAppListener?) {
    suspend fun handle() {
        // Both notifications, including the listener's, happen only when the callback is an
        // AdsErrorListener; otherwise nothing is sent.
        if (callback is AdsErrorListener) {
            try {
                callback.onAdsLoadedError(AppnextError("No Ads"))
                listener?.onLoadError(AppnextError("No Ads"))
            } catch (ex: Throwable) {
                CrashReporter.sendReport(
                    CrashReport(
                        exception = ex.message.toString(),
                        apiCall = "NexDKAdapter_handleSuggestedAppsAdUnit"
                    )
                )
            }
        }
    }
}
