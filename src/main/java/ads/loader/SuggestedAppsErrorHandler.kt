/*
 * Passes the error text of a failed SDK result to the callback, if it is an AdsErrorListener, and
 * then to the listener. Each receiver gets its own new AppnextError, and any throwable from them
 * becomes a crash report.
 */
package ads.loader

import app.ads.AdListener
import app.network.send.CrashReporter
import callbacks.AdsErrorListener
import callbacks.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.networkmodels.Result

class SuggestedAppsErrorHandler(private val result: Result<*>, private val callback: AdListener?, private val listener: LightAppListener?) {
    suspend fun handle() {
        try {
            // Nothing is notified when the result has no error object or its error field is null.
            result.errorObject?.run {
                error?.let {
                    if (callback is AdsErrorListener) {
                        callback.onAdsLoadedError(AppnextError(it))
                    }
                    listener?.onLoadError(AppnextError(it))
                }
            }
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
