/*
 * Sends a CrashReport tagged SDKRepository_openStore with the exception's localized message, and a
 * null message is sent as the text null.
 */
package app.network.send

import com.appnext.nexdk.data.network.reports.model.CrashReport

internal suspend fun openStoreCrashReport(e: Exception) {
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "SDKRepository_openStore",
            exception = e.localizedMessage.toString()
        )
    )
}
