/*
 * Tells both optional receivers that loading failed with a "Connection Error" AppnextError. The
 * callback is told only if it also implements AdsErrorListener, and the listener only if it is
 * non-null.
 */
package ads.loader

import app.ads.AdListener
import app.network.send.CrashReporter
import callbacks.AdsErrorListener
import callbacks.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.data.network.reports.model.CrashReport

class SuggestedAppsConnectionErrorHandler(private val callback: AdListener?, private val listener: LightAppListener?) {
    suspend fun handle() {
        try {
            if (callback is AdsErrorListener) {
                callback.onAdsLoadedError(AppnextError("Connection Error"))
            }
            listener?.onLoadError(AppnextError("Connection Error"))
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
