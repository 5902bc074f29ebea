/*
 * Sends a crash report through the SDK repository on the IO dispatcher, and only logs an error
 * when the SDK is not initialized. Any Throwable from the check or the send is logged rather than
 * thrown to the caller.
 */
package app.network.send

import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import app.common.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CrashReporter {
    suspend fun sendReport(report: CrashReport) {
        try {
            if (!AppnextSDK.getInstance().isInitialized()){
                AppLogger.logError("Appnext", "SDK not Initilized sendReport")
                return
            }
            // The inner catch handles repository failures inside the IO context, and the outer
            // catch also covers the initialization check.
            withContext(Dispatchers.IO) {
                try {
                    AppnextSDK.getInstance().sdkRepository.sendCrashReport(report)
                } catch (e: Throwable) {
                    AppLogger.logError("Appnext", "Crash Report Failed")
                }
            }
        } catch (e: Throwable) {
            AppLogger.logError("Appnext", "Crash Report Failed")
        }
    }
}
