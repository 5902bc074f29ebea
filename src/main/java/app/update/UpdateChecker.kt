/*
 * Decides whether an SDK zip update should be fetched by asking the SDK repository for update info
 * and comparing its zipVersion with the stored last-downloaded version and a fixed floor. It
 * returns a Result that carries the decision and the fetched info. An uninitialized SDK or any
 * exception gives Result(false, null); in the exception case a crash report is sent first.
 */
package app.update

import android.content.Context
import app.common.AppLogger
import app.network.send.CrashReporter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.UpdateInfo
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.update.Result

class UpdateChecker(context: Context) {

    private val minSupportedVersion = "1.0.88"
    private val versionStore = SdkVersionManager(context = context)

    suspend fun checkForUpdate(): Result {
        // Checked first so the repository is never queried before the SDK is set up, and callers
        // just see no update with null info.
        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.logError("Appnext", "SDK not Initilized checkForUpdate")
            return Result(false, null)
        }
        try {
            AppLogger.logInfo("UPDATE_SEQUENCE", "---------Check------------ Checking for updates")
            val repo = AppnextSDK.getInstance().sdkRepository // Get SdkRepository instance
            val updateInfo: UpdateInfo =
                repo.getUpdateInfo()                      // Await update info fetch

            // Update only when the offered version is newer than both the last downloaded and the minimum supported one
            val zipVersion = updateInfo.zipVersion
            // A null zipVersion short-circuits to false before either comparison runs, so a
            // response without a version never leads to a download.
            val shouldUpdate = zipVersion != null
                    && VersionUtils.isVersionNewer(zipVersion, versionStore.getLastDownloadedZipVersion())
                    && VersionUtils.isVersionNewer(zipVersion, minSupportedVersion)
            AppLogger.logInfo(
                "UPDATE_SEQUENCE",
                "---------Check------------ shouldUpdate:$shouldUpdate versionCode:$zipVersion lastVersionCode:${versionStore.getLastDownloadedZipVersion()}"
            )
            return Result(shouldUpdate, updateInfo)
        } catch (ex: Exception) {
            AppLogger.logInfo(
                "UPDATE_SEQUENCE",
                "---------Check------------ error while checking for updates ${ex.message}"
            )
            val report = CrashReport(
                apiCall = "checkForUpdate",
                exception = ex.message.toString()
            )
            CrashReporter.sendReport(report)
        }
        // Reached only through the catch, because the try block returns on success.
        return Result(false, null)
    }


}
