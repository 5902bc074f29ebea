/*
 * Sends a CrashReport tagged sendBnsEvent with the throwable's message, and a null message is sent
 * as the text null.
 */
package app.network.send

import com.appnext.nexdk.data.network.reports.model.CrashReport

internal suspend fun sendBnsEventCrashReport(e: Throwable) {
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "sendBnsEvent",
            exception = e.message.toString()
        )
    )
}
