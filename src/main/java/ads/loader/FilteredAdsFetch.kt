/*
 * Sends a banner-ID request to the SDK repository for one placement. It first checks that the SDK
 * is initialized, then builds the ad unit id, resolves the advertising id and collects the apps'
 * banner ids. Any throwable on that path is sent as a crash report instead of being rethrown.
 */
package ads.loader

import android.content.Context
import app.banner3.BannerType
import app.common.AppLogger
import app.network.send.CrashReporter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.LightApp

class FilteredAdsFetch(
    private val placementId: String,
    private val adUnit: BannerType,
    private val context: Context,
    private val apps: List<LightApp>
) {
    suspend fun fetch() {
        try {
            // If the SDK is not initialized, it returns with only a log line: no request and no
            // crash report.
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.logError("Appnext", "SDK not Initilized getFilteredAds")
                return
            }
            // For example, placementId "p1" and banner code "X" give "p1_X_bns".
            val adUnitId = "${placementId}_${adUnit.getBannerCode()}_bns"
            val sdkRepository = AppnextSDK.getInstance().sdkRepository

            // Falls back to a zeroed advertising id when it can't be resolved
            val gaid = try {
                // The cached id is used first; the SDK lookup with the context runs only when that
                // is null.
                AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(context)
            } catch (e: Throwable) {
                "00000000-0000-0000-0000-000000000000"
            }

            // Blank ids are dropped, and an empty list is still sent.
            val bannerIds = apps.mapNotNull { it.bannerId.takeIf { id -> id.isNotBlank() } }

            sdkRepository.sendBnsRequest(gaid, ArrayList(bannerIds), adUnitId)

        } catch (ex: Throwable) {
            CrashReporter.sendReport(
                CrashReport(
                    exception = ex.message.toString(),
                    apiCall = "NexDKAdapter_getFilteredAds"
                )
            )
        }
    }
}
