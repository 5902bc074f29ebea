/*
 * Sends one crash report for a failed web view initialization, carrying only the error's message;
 * run must be called from a coroutine.
 */
package app.customwebview

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class InitCrashReporter(
    private val error: Throwable
) {

    internal suspend fun run() {
        CrashReporter.sendReport(
            report = CrashReport(
                apiCall = "CustomWebView_init",
                exception = error.message.toString(),
            )
        )
    }
}
