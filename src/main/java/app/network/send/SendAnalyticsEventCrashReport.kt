/*
 * Sends a CrashReport tagged sendAnalyticsEvent with the throwable's message, and a null message
 * is sent as the text null.
 */
package app.network.send

import com.appnext.nexdk.data.network.reports.model.CrashReport

internal suspend fun sendAnalyticsEventCrashReport(e: Throwable) {
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "sendAnalyticsEvent",
            exception = e.message.toString()
        )
    )
}
