/*
 * Entry points that check the Appnext SDK is initialized before loading, filtering or picking
 * suggested-app ads. loadByAdUnit forwards to handleAdUnit, which starts handleSuggestedAppsAdUnit
 * on LoaderScope.scope and returns at once. getFilteredAds parses a JSON ad response into LightApp
 * entries and filters them. It saves the package names of one filtered list through the SDK
 * repository and, when BNS is enabled, starts a background FilteredAdsFetch. selectAd then picks
 * one of the returned apps by an index cached under the ad's click and image URLs.
 */
package ads.loader

import android.content.Context
import app.ads.AdData
import app.ads.AdListener
import app.banner.Recyclable
import app.banner3.BannerType
import callbacks.AdsErrorListener
import callbacks.LightAppListener
import app.common.AppLogger
import app.network.send.CrashReporter
import app.usecase.LightAppFilter
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.LightApp
import com.appnext.nexdk.domain.model.LightAppResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

object AdLoader {
    fun handleAdUnit(
        adListener: AdListener? = null,
        placementId: String,
        context: Context,
        postback: String = "",
        adUnit: BannerType,
        recyclable: Recyclable? = null,
        lightAppListener: LightAppListener? = null,
        category: String = "",
        lockCat: String = "",
        sp: String = "",
        sk: String = ""
    ) {
        // Without an initialized SDK the call only logs and returns, and no listener is told,
        // unlike loadByAdUnit.
        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.logError("Appnext", "SDK not Initilized handleAdUnit")
            return
        }

        AppLogger.recordEvent("handleAdUnit")
        // The work runs asynchronously, so handleAdUnit returns before any ad is loaded, and
        // exceptions inside the coroutine never reach the caller.
        LoaderScope.scope.launch {
            handleSuggestedAppsAdUnit(
                context,
                adUnit,
                placementId,
                category,
                lockCat,
                sp,
                sk,
                postback,
                recyclable,
                adListener,
                lightAppListener
            )
        }
    }

    @JvmStatic
    fun getFilteredAds(
        context: Context,
        adUnit: BannerType,
        placementId: String,
        adResponse: String
    ): List<LightApp> {
        // Any Throwable in here ends in an empty list plus a background error report.
        return try {
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.logError("Appnext", "SDK not Initilized getFilteredAds")
                return emptyList()
            }
            val repo = AppnextSDK.getInstance().sdkRepository

            // A parse failure is swallowed here, so the steps below still run on an empty list and
            // store an empty array.
            val apps: List<LightApp> = try {
                val resp = repo.jsonConverter.fromJsonObject(adResponse, LightAppResponse::class.java)
                resp.apps
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }

            // filterApps yields a pair: the first list goes back to the caller, and the second is
            // persisted and fetched.
            val (suggestedApps, suggestedAdsFiltered) = LightAppFilter(apps, context).filterApps()

            // Only package names are stored; for example, packages a.b and c.d become the string
            // ["a.b","c.d"], saved under adUnit and placementId.
            val arr = JSONArray(suggestedAdsFiltered.map { it.androidPackage })
            repo.dataSource
                .saveFilteredApps(arr.toString(), adUnit, placementId)

            if (repo.bnsEnabled) {
                LoaderScope.scope.launch(Dispatchers.IO) {
                    FilteredAdsFetch(placementId, adUnit, context, suggestedAdsFiltered).fetch()
                }
            } else {
                AppLogger.logDebug("Appnext", "BNS is disabled")
            }

            suggestedApps

        } catch (throwable: Throwable) {
            // Reporting runs on a detached IO coroutine, so the caller gets its empty list without
            // waiting for the report.
            GlobalScope.launch(Dispatchers.IO) {
                FilteredAdsErrorReporter(throwable).report()
            }
            emptyList()
        }
    }

    @JvmStatic
    fun selectAd(suggestedApps: List<LightApp>, adData: AdData): LightApp {
        var ad: LightApp? = null
        val cacheKey = "${adData.clickUrl}_${adData.imageUrl}"
        // Cached index for this ad; falls back to the first app when missing or out of range
        val index = AppnextSDK.getInstance()
            .sdkRepository
            .getWebCache(cacheKey)
            .toIntOrNull() ?: 0

        // Example: a cached "2" with five apps selects the third app, while a cached "abc" parses
        // to null and becomes 0.
        if (index < suggestedApps.size) {
            ad = suggestedApps[index]
        }
        if (ad == null) {
            ad = suggestedApps[0]
        }
        return ad
    }

    fun loadByAdUnit(
        context: Context,
        placementId: String,
        postback: String,
        adListener: AdListener?,
        adUnit: BannerType,
        recyclable: Recyclable?,
        category: String,
        lockCat: String,
        sp: String,
        sk: String
    ) {
        // Here, unlike in handleAdUnit, a listener that implements AdsErrorListener is told that
        // the SDK is not initialized.
        if (!AppnextSDK.getInstance().isInitialized()) {
            (adListener as? AdsErrorListener)?.onAdsLoadedError(AppnextError("SDK not init"))
            AppLogger.logError("Appnext", "SDK not Initilized loadByAdUnit")
            return
        }

        (adListener as? AdsErrorListener)?.let {
            // handleAdUnit is reached only when adListener implements AdsErrorListener; with any
            // other listener, or null, nothing is loaded.
            try {
                handleAdUnit(
                    adListener,
                    placementId,
                    context,
                    postback,
                    adUnit,
                    recyclable,
                    category = category,
                    lockCat = lockCat,
                    sp = sp,
                    sk = sk
                )
            } catch (throwable: Throwable) {
                // Only exceptions thrown before the coroutine launch land here, and the crash
                // report is sent from LoaderScope so this call does not block.
                LoaderScope.scope.launch {
                    val report = CrashReport(
                        apiCall = "NexDKAdapter_loadByAdUnit",
                        exception = throwable.localizedMessage.toString()
                    )
                    CrashReporter.sendReport(report)
                }
            }
        }
    }
}
