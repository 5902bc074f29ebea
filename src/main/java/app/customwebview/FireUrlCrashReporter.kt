/*
 * Sends one crash report for the web view's URL firing step, carrying only the error's message;
 * run must be called from a coroutine.
 */
package app.customwebview

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class FireUrlCrashReporter(
    private val error: Throwable
) {

    internal suspend fun run() {
        CrashReporter.sendReport(
            report = CrashReport(
                apiCall = "CustomWebView_fireUrl",
                exception = error.message.toString(),
            )
        )
    }
}
