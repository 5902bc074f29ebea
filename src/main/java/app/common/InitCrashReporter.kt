/*
 * Sends the held initialization Throwable's message as a crash report under the initialize API
 * name.
 */
package app.common

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class InitCrashReporter(private val error: Throwable) {

    suspend fun report() {
        CrashReporter.sendReport(CrashReport(apiCall = "AppnextSDK_initialize", exception = error.message.toString()))
    }
}
