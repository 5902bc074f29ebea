/*
 * Sends a crash report for a failed counter lookup, labelled with a fixed call name.
 */
package app.web

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

suspend fun reportCounterError(error: Throwable) {
    // If the error has no localized message, toString sends the text "null".
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "AnalyticsEventCounterManager_getNextCounter",
            exception = error.localizedMessage.toString(),
        )
    )
}
