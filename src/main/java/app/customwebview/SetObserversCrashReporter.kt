/*
 * Sends one crash report under the setObservers call name with the error's message; a null message
 * is sent as "null".
 */
package app.customwebview

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class SetObserversCrashReporter(
    private val error: Throwable
) {
    internal suspend fun run() {
        CrashReporter.sendReport(
            report = CrashReport(
                apiCall = "setObservers",
                exception = error.message.toString(),
            )
        )
    }
}
