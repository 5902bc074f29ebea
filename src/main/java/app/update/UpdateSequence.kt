/*
 * Runs one update pass. It asks the manager's checker for a decision, and when the update is
 * approved with a non-blank zip URL and version, it downloads and extracts that zip with its md5
 * value and then records the version as last downloaded. Any exception is logged, counted as a
 * zip_download_failure analytics event, and reported as a crash from a coroutine on the manager's
 * scope, so run returns without waiting for the report.
 */
package app.update

import app.analytics.AnalyticsEventReporter
import app.common.AppLogger
import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.launch

class UpdateSequence(private val manager: UpdateManager) {

    suspend fun run() {
        try {

            AppLogger.logInfo(
                "UPDATE_SEQUENCE", "---------START------------ Starting Update sequence"
            )
            val result = manager.checker.checkForUpdate()

            val shouldUpdate = result.shouldUpdate

            if (shouldUpdate && result.updateInfo != null) {

                val zipUrl = result.updateInfo.zipUrl
                val zipVersion = result.updateInfo.zipVersion

                // A blank URL or version skips the download and saves nothing, so the next check
                // can offer the same version again.
                if (!zipUrl.isNullOrBlank() && !zipVersion.isNullOrBlank()) {

                    val md5Checksum = result.updateInfo.md5

                    manager.downloader.downloadAndExtract(
                        zipUrl,
                        zipVersion,
                        manager.context,
                        md5Checksum
                    )
                    AppLogger.logInfo(
                        "UPDATE_SEQUENCE", "---------FINISHED------------ Updating as last downloaded version"
                    )
                    // Save the zip version only after the download completed successfully
                    SdkVersionManager(manager.context).setLastDownloadedZipVersion(result.updateInfo.zipVersion)

                } else {
                    AppLogger.logInfo(
                        "UPDATE_SEQUENCE",
                        "one of the parameters is null or blank $result"
                    )
                }

            } else {
                AppLogger.logInfo(
                    "UPDATE_SEQUENCE",
                    "one of the parameters is null or blank $result"
                )

            }
        } catch (e: Exception) {
            AppLogger.logInfo(
                "UPDATE_SEQUENCE",
                "---------MANAGER------------ error  ${e.message}"
            )
            AnalyticsEventReporter.reportEvent(
                manager.context,
                "zip_download_failure",
                action = "action"
            )
            // The SupervisorJob keeps a failed report from cancelling other jobs in the scope.
            manager.scope.launch {
                val report = CrashReport(
                    apiCall = "checkAndUpdate",
                    exception = e.message.toString()
                )
                CrashReporter.sendReport(report)
            }

            e.printStackTrace()
        }
    }
}
