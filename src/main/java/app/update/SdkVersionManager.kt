package app.update

import android.content.Context
import android.content.SharedPreferences
import app.common.AppLogger
import app.crashreport.SharedPrefsCache
import com.appnext.nexdk.AppnextSDK

class SdkVersionManager(context: Context) {

    companion object {
        private const val TAG = "SDK_NEW_VERSION_CHECK"
    }

    internal val prefs: SharedPreferences =
        context.getSharedPreferences("zip_version_prefs", Context.MODE_PRIVATE)

    fun getLastDownloadedZipVersion(): String {
        // Returns "1.0.88" when the key is absent, which includes the state right after a wipe;
        // the elvis only turns a null result into an empty string.
        return prefs.getString("last_downloaded_zip_version", "1.0.88") ?: ""
    }

    fun setLastDownloadedZipVersion(version: String) {
        prefs.edit().putString("last_downloaded_zip_version", version).apply()
    }

    fun setHtmlReturnVersion(version: String) {
        prefs.edit().putString("key_html_return_version", version).apply()
    }

    suspend fun checkIfNewSdk(context: Context) {
        try {
            AppLogger.logDebug(TAG, "checkIfNewSDK")
            val lastKnownVersion = prefs.getString("key_sdk_version", "") ?: ""
            AppLogger.logDebug(TAG, "lastKnownVersion = $lastKnownVersion")
            when {
                lastKnownVersion.isEmpty() -> {
                    AppLogger.logDebug(TAG, "clear history no past version")
                    clearCacheForNewSdkVersion(context)
                }
                VersionUtils.isVersionNewer("3.0.0.15", lastKnownVersion) -> {
                    AppLogger.logDebug(TAG, "clear history new version bigger then old version")
                    clearCacheForNewSdkVersion(context)
                }
                else -> {
                    AppLogger.logDebug(TAG, "checkIfNewSDK no need to do nothing")
                }
            }
        } catch (e: Throwable) {
            AppLogger.logDebug(TAG, "checkIfNewSDK crash = ${e.message}")
        }
    }
    private suspend fun clearCacheForNewSdkVersion(context: Context) {
        // This file is cleared first, so key_sdk_version stays absent until the final write; an
        // interruption in between leaves it empty, and the next check wipes again.
        prefs.edit().clear().commit() // Clear ZIP version tracking
        val repo = AppnextSDK.getInstance().sdkRepository
        // Clear all relevant SharedPreferences (uses commit() to ensure synchronous write)
        try {
            AppLogger.logDebug(TAG, "clearCacheForNewSDKVersion SDK repository")

            val cache = repo.dataSource
            // Repository failures are ignored, so stale-key cleanup and the version stamp still
            // run.
            cache.cachePrefs.edit().clear().commit() // Clear cache SharedPrefs
            repo.prefs.edit().clear().commit() // Clear SDK prefs
        } catch (e: Throwable) {
            // Errors while clearing the repository are ignored
        }
        SharedPrefsCache(context).clearStaleKeys()
        // Written last and synchronously, so the version is recorded only after all clearing has
        // run.
        prefs.edit().putString("key_sdk_version", "3.0.0.15").commit() // Store NEW SDK version
    }



}
