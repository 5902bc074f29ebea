/*
 * Gates and fans out analytics events. reportEvent drops the event when the context is missing,
 * the SDK is not initialized, or the suggested-apps config has analytics reporting turned off.
 * Otherwise it logs a debug summary and hands the same fields to every registered listener. The
 * listener list is shared process-wide state, seeded with one coroutine-based listener when the
 * object is first used.
 */
package app.analytics

import android.content.Context
import app.analytics.listener.AnalyticsListener
import app.common.AppLogger
import com.appnext.nexdk.AppnextSDK

object AnalyticsEventReporter {

    /**
     * Public and mutable, so other code can register further listeners, and every entry receives
     * each event that passes the gates.
     */
    val listeners = ArrayList<AnalyticsListener>()

    init {
        listeners.add(CoroutineAnalyticsListener())
    }

    fun reportEvent(
        context: Context?,
        eventId: String,
        answer: String = "",
        action: String = "",
        failureReason: String = "",
        moduleType: String = "",
        apppackagenameinstall: String = "",
        auid: String = "",
        layoutId: String = ""
    ) {
        if (context == null) {
            AppLogger.logError("EVENT_REPORT", "report event $eventId failed due to context is null ")
            return
        }
        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.logError("Appnext", "SDK not Initilized reportEvent")
            return
        }
        if (AppnextSDK.getInstance().sdkRepository.getSuggestedAppsConfig().configReportAnalytics) {
            AppLogger.logDebug(
                "EVENT_REPORT",
                "Analytics events = " +
                        "analyticsEventType: $action " +
                        "eventId: $eventId " +
                        "answer = $answer " +
                        "failureReason: $failureReason " +
                        "moduleType: $moduleType"

            )

            for (analyticsListener in listeners) {
                // Named arguments keep each value mapped to the right parameter even though the
                // listener declares layoutId earlier in its parameter order.
                analyticsListener.logEvent(
                    context = context,
                    eventId = eventId,
                    answer = answer,
                    action = action,
                    failureReason = failureReason,
                    moduleType = moduleType,
                    apppackagenameinstall = apppackagenameinstall,
                    auid = auid,
                    layoutId = layoutId
                )
            }
        }
    }
}
