/*
 * Reports a failed get call on the web interface to the crash reporter, under a fixed call name.
 */
package app.web

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

suspend fun reportWebAppGetError(error: Throwable) {
    // A missing localized message is sent as the text "null".
    CrashReporter.sendReport(
        CrashReport(
            apiCall = "WebAppInterface_get",
            exception = error.localizedMessage.toString(),
        )
    )
}
