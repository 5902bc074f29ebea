/*
 * Sends one stored analytics event through the SDK repository and reports whether it went out;
 * DatabaseFlusher deletes the event only on true. If the SDK is not initialized, it is initialized
 * with the given context before sending. Any throwable is logged and reported, and yields false so
 * the event stays stored.
 */
package analytics.sender

import android.content.Context
import app.common.AppLogger
import app.network.send.CrashReporter
import app.network.send.SdkRepository
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.networkmodels.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EventSender {
    /**
     * SupervisorJob keeps one failed crash-report coroutine from cancelling the others launched
     * here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    suspend fun send(
        event: AnalyticsEvent,
        context: Context
    ): Boolean {
        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.logError("Appnext", "SDK not Initilized sendEvent")
            AppnextSDK.getInstance().initialize(context)
        }
        return try {
            val sdkRepository: SdkRepository = AppnextSDK.getInstance().sdkRepository
            val resultAnalytics: Result<Boolean> = sdkRepository.sendAnalyticsEvent(event)
            return resultAnalytics.isSuccessful
        } catch (e: Throwable) {
            // Launched rather than awaited, so send returns false without waiting for the report.
            scope.launch {
                CrashReporter.sendReport(
                    CrashReport(
                        apiCall = "sendEvent",
                        exception = e.message.toString()
                    )
                )
            }
            AppLogger.logError("EventSender", e.message.toString())
            false
        }
    }
}
