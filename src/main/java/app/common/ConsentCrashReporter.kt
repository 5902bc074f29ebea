/*
 * Holds an exception from a failed consent call and sends its message as a setConsent crash
 * report.
 */
package app.common

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class ConsentCrashReporter (private val error: Exception) {

    suspend fun report() {
        CrashReporter.sendReport(CrashReport(apiCall = "setConsent", exception = error.message.toString()))
    }
    
}
