/*
 * Sends a CrashReport tagged fetchApps with the throwable's message, and a null message is sent as
 * the text null.
 */
package app.network.send

import com.appnext.nexdk.data.network.reports.model.CrashReport

internal suspend fun fetchAppsCrashReport(e: Throwable) {
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "fetchApps",
            exception = e.message.toString()
        )
    )
}
