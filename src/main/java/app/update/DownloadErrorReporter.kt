/*
 * Sends a crash report tagged downloadAndExtract with the held exception's message, or the text
 * "null" when it has none.
 */
package app.update

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class DownloadErrorReporter(private val exception: Exception) {

    suspend fun report() {
        val report = CrashReport(
            apiCall = "downloadAndExtract",
            exception = exception.message.toString()
        )
        CrashReporter.sendReport(report)
    }
}
