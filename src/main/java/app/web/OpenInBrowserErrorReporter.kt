/*
 * Reports a failure to open a link in the browser to the crash reporter, under a fixed call name.
 */
package app.web

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

suspend fun reportOpenInBrowserError(error: Exception) {
    // A null localized message is sent as the text "null".
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "openInBrowser",
            exception = error.localizedMessage.toString(),
        )
    )
}
