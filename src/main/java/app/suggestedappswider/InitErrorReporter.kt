/*
 * Turns a failure from custom web view setup into a CrashReport and sends it through
 * CrashReporter.
 */
package app.suggestedappswider

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

internal class InitErrorReporter(private val error: Throwable) {

    suspend fun report() {
        val report = CrashReport(
            apiCall = "AppnextSuggestedAppsWiderView_initCustomWebView",
            exception = error.message.toString()
        )

        CrashReporter.sendReport(report)
    }
}
