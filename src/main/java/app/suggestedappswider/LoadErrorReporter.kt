/*
 * Reports a load failure as a CrashReport through CrashReporter; a missing message is sent as the
 * text "null".
 */
package app.suggestedappswider

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

internal class LoadErrorReporter(private val error: Throwable) {

    suspend fun report() {
        val report = CrashReport(
            apiCall = "AppnextSuggestedAppsWiderView_load",
            exception = error.message.toString()
        )

        CrashReporter.sendReport(report)
    }
}
