/*
 * Handles a load that returned apps by picking one through AdLoader.selectAd using the ad data. A
 * suggested-apps banner type with a wider-loader callback gets only the selected app's eCPM. Every
 * other case gives the callback a plain success signal and hands the selected app to the listener.
 */
package ads.loader

import app.ads.AdData
import app.ads.AdListener
import app.banner3.BannerType
import app.banner3.SuggestedAppsBanner
import app.banner3.SuggestedApps
import app.common.AppLogger
import app.network.send.CrashReporter
import app.network.toEcpm
import app.suggestedappswider.EcpmContainer
import callbacks.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.LightApp
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderLoaderCallbacks

class SuggestedAppsLoadHandler(
    private val adUnit: BannerType,
    private val callback: AdListener?,
    private val apps: List<LightApp>,
    private val adData: AdData,
    private val listener: LightAppListener?
) {
    suspend fun load() {
        when {
            adUnit == SuggestedApps || adUnit == SuggestedAppsBanner -> {
                // Wider-loader callbacks receive an EcpmContainer built from the selected app, not
                // the app itself.
                if (callback is AppnextSuggestedAppsWiderLoaderCallbacks) {
                    try {
                        val selected = AdLoader.selectAd(apps, adData)
                        val ecpm = selected.toEcpm()
                        AppLogger.logDebug("SDKRepo", "Using app ${selected.androidPackage} with eCPM = $ecpm")
                        callback.onAdsLoadedSuccessfully(EcpmContainer(ecpm))
                    } catch (e: Exception) {
                        callback.onAdsLoadedError(AppnextError("Internal error"))
                        CrashReporter.sendReport(
                            CrashReport(
                                exception = e.message ?: "Unknown error",
                                apiCall = "NexDKAdapter_handleSuggestedAppsAdUnit"
                            )
                        )
                    }
                } else {
                    (callback as? AdCallbacks)?.onAdsLoadedSuccessfully()
                    // Here selectAd is outside any try, so anything it throws reaches the caller
                    // after success was already signalled.
                    val selected = AdLoader.selectAd(apps, adData)
                    listener?.onLightAppLoaded(selected)
                }
            }

            else -> {
                (callback as? AdCallbacks)?.onAdsLoadedSuccessfully()
                // Every other banner type follows the same order as the non-wider branch above.
                val selected = AdLoader.selectAd(apps, adData)
                listener?.onLightAppLoaded(selected)
            }
        }
    }
}
