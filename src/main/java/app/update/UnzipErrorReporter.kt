/*
 * Sends a crash report tagged unzip with the held exception's message, which becomes the string
 * "null" when absent.
 */
package app.update

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class UnzipErrorReporter(private val exception: Exception) {

    suspend fun report() {
        val report = CrashReport(
            apiCall = "unzip",
            exception = exception.message.toString()
        )
        CrashReporter.sendReport(report)
    }
}
