/*
 * Runs SDK startup in two IO-dispatcher stages: first a version check plus, when the SDK reports
 * itself initialized, a background update sequence; then the WebView default user agent is stored
 * on sdk. Each stage catches failures and sends them as crash reports, and the total time since
 * startTime is logged.
 */
package app.common

import android.content.Context
import android.webkit.WebSettings
import app.network.send.CrashReporter
import app.update.SdkVersionManager
import app.update.UpdateManager
import app.update.UpdateSequence
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SdkInitializer(
    private val sdk: AppnextSDK,
    private val startTime: Long,
    private val context: Context
) {
    suspend fun initialize() {
        withContext(Dispatchers.IO) {
            try {
                val sdkVersionManager = SdkVersionManager(context)
                sdkVersionManager.checkIfNewSdk(context)
                val updateManager = UpdateManager(context)
                // Uses the global instance, not the sdk field; updates are skipped when it is
                // uninitialized.
                if(!AppnextSDK.getInstance().isInitialized()) {
                    AppLogger.logError("Appnext","SDK not Initilized checkAndUpdate")
                } else {
                    // Not awaited: initialize continues while the update sequence runs.
                    GlobalScope.launch(Dispatchers.IO) {
                        UpdateSequence(updateManager).run()
                    }
                }
            } catch (error: Throwable) {
                CrashReporter.sendReport(CrashReport(apiCall = "AppnextSDK_initialize", exception = error.message.toString()))
            }
        }

        val userAgent = withContext(Dispatchers.IO) {
            try {
                WebSettings.getDefaultUserAgent(context)
            } catch (error: Throwable) {
                // After reporting, an empty user agent is returned so the assignment below still
                // happens.
                CrashReporter.sendReport(CrashReport(apiCall = "AppnextSDK_initialize", exception = error.message.toString()))
                ""
            }
        }

        sdk.userAgent = userAgent

        // Includes any time spent before initialize was called.
        val elapsed = System.currentTimeMillis() - startTime
        AppLogger.logInfo("Jordan",elapsed.toString())
        AppLogger.logDebug("AppnextSDK", "initialize - done")
    }
}
