/*
 * Loads one suggested-apps or banner ad unit while holding a shared lock. It checks connectivity
 * and SDK initialization, builds the ad model for the banner type, and fetches apps from the SDK
 * repository. It then stores the parsed config, filters the apps, updates the stored postback,
 * params and app cache, and passes the filtered list to a load handler. Each failure path (no
 * connection, repository error, empty response, no apps after filtering) calls its matching
 * handler on Dispatchers.Main and returns early. Any other thrown error is sent to the crash
 * reporter.
 */
package ads.loader

import android.content.Context
import app.ads.AdData
import app.ads.AdListener
import app.banner.BannerAdModel
import app.banner.Recyclable
import app.banner3.BannerType
import app.banner3.SmallBanner
import app.banner3.LargeBanner
import app.banner3.NativeAds
import app.banner3.None
import app.banner3.MediumRectangle
import app.banner3.SuggestedApps
import app.banner3.SuggestedAppsBanner
import app.common.AppLogger
import app.json.JsonParser
import app.network.isInternetAvailable
import app.network.send.CrashReporter
import app.nativead.NativeAdModel
import app.suggestedappswider.AdModel
import callbacks.LightAppListener
import suggestedbanner.SuggestedBannerAdModel
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.AppsConfigHolder
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderView
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Handles loading and processing suggested apps ad unit types, including caching, configuration, and filtering.
 */
internal suspend fun handleSuggestedAppsAdUnit(
    context: Context, unitType: BannerType, placementId: String,
    category: String, lockCat: String, sp: String, sk: String,
    postbackUrl: String, recyclable: Recyclable?,
    adListener: AdListener?, listener: LightAppListener?
) {
    // Only one load runs at a time among callers sharing LoaderScope.lock. withLock and
    // runCatching are inline, so the early returns below exit the whole function and still release
    // the lock.
    LoaderScope.lock.withLock {
        runCatching {
            if (!isInternetAvailable(context)) {
                withContext(Dispatchers.Main) { SuggestedAppsConnectionErrorHandler(adListener, listener).handle() }
                return
            }
            AppLogger.recordEvent("before getConfig")

            // An uninitialized SDK is only logged; no listener is notified on this path.
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.logError("Appnext", "SDK not Initilized handleAdUnit2")
                return
            }

            AppLogger.recordEvent("after getConfig")
            // The when covers every BannerType. Banner, native and suggested-banner models also
            // carry category, lockCat, sp and sk, while SuggestedApps and None use only placement
            // and type. SuggestedApps also sets the placement id globally on the view class.
            val adData: AdData = when (unitType) {
                SuggestedApps -> {
                    AppnextSuggestedAppsWiderView.placementId = placementId
                    AdModel(placementId, unitType)
                }

                LargeBanner, MediumRectangle, SmallBanner -> {
                    BannerAdModel(placementId, unitType, category, lockCat, sp, sk)
                }

                NativeAds -> {
                    NativeAdModel(placementId, unitType, category, lockCat, sp, sk)
                }

                None -> {
                    AdModel(placementId, unitType)
                }

                SuggestedAppsBanner -> {
                    SuggestedBannerAdModel(placementId, unitType, category, lockCat, sp, sk)
                }
            }
            val sdkRepository = AppnextSDK.getInstance().sdkRepository
            val result = sdkRepository.getAppsResult(adData)
            AppLogger.recordEvent("after fetchApps")
            // A non-null error object ends the load even if a success object is also present.
            if (result.errorObject != null) {
                withContext(Dispatchers.Main) { SuggestedAppsErrorHandler(result, adListener, listener).handle() }
                return
            }
            // Strips a leading byte-order mark and surrounding whitespace before parsing. A
            // success object that is not a String becomes null and is handled as no ads.
            val responseString = (result.successObject as? String)?.removePrefix("\uFEFF")?.trim()

            // Wrapped separately so a logging failure cannot abort the load.
            runCatching {
                val source = if (result.isFromNetwork) "NETWORK" else "CACHE"
                AppLogger.logAsync("APP_RESPONSE", "source = $source response = $responseString")
            }

            if (!responseString.isNullOrEmpty()) {
                try {
                    // A parse failure is only reported; filtering below still runs on the raw
                    // response string.
                    val response = JsonParser.fromJsonObject(responseString, AppsConfigHolder::class.java)
                    sdkRepository.saveSuggestAppsConfig(response.config, adData.placement)
                } catch (e: Exception) {
                    CrashReporter.sendReport(
                        CrashReport(
                            apiCall = "NexDKAdapter_handleSuggestedAppsAdUnit",
                            exception = e.message ?: "Unknown error"
                        )
                    )
                }
            } else {
                withContext(Dispatchers.Main) { SuggestedAppsNoAdsHandler(adListener, listener).handle() }
                return
            }

            val filteredApps = AdLoader.getFilteredAds(context, unitType, placementId, responseString)
            AppLogger.recordEvent("after filtered apps")
            if (filteredApps.isEmpty()) {
                withContext(Dispatchers.Main) { SuggestedAppsNoAdsHandler(adListener, listener).handle() }
                return
            }
            val cacheManager = sdkRepository.dataSource

            // An empty postback clears any postback saved earlier for this unit type and
            // placement.
            if (postbackUrl.isEmpty()) {
                cacheManager.clearPostback(unitType, placementId)
            } else {
                // Encode the postback only when it is not already URL-encoded
                val sanitizedPostbackUrl = try {
                    if (postbackUrl.isNotBlank()) {
                        val trimmedPostbackUrl = postbackUrl.trim()
                        // A string that decodes to itself is treated as unencoded. For example, "a
                        // b" is saved as "a+b", while "a%20b" decodes to something different and
                        // is kept as is. A malformed escape such as a lone "%" throws and saves an
                        // empty string, as does a whitespace-only value.
                        if (trimmedPostbackUrl == URLDecoder.decode(trimmedPostbackUrl, "UTF-8")) {
                            URLEncoder.encode(trimmedPostbackUrl, "UTF-8")
                        } else {
                            trimmedPostbackUrl
                        }
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    ""
                }
                cacheManager.savePostback(sanitizedPostbackUrl, unitType, placementId)
                AppLogger.logDebug("TEST", "postback = $sanitizedPostbackUrl")
            }

            // The button text is saved only when the model reports installed; otherwise stale
            // params are cleared.
            if (adData.isInstalled) {
                cacheManager.saveParams(adData.buttonText.orEmpty(), unitType, placementId)
            } else {
                cacheManager.clearParams(unitType, placementId)
            }

            // Only network results are written to the app and response caches, so a cache hit does
            // not rewrite them.
            if (result.isFromNetwork) {
                cacheManager.saveApps(responseString, unitType, placementId)
                AppLogger.recordEvent("after saveApps")
                sdkRepository.saveResponseCache(adData)
            }
            // The previous recyclable is released before the new ads are handed to the load
            // handler on the main thread.
            recyclable?.recycle()
            withContext(Dispatchers.Main) {
                SuggestedAppsLoadHandler(
                    unitType,
                    adListener,
                    filteredApps,
                    adData,
                    listener
                ).load()
            }
        }.onFailure { t ->
            CrashReporter.sendReport(
                CrashReport(
                    apiCall = "handleSuggestedAppsAdUnit",
                    exception = t.message.toString()
                )
            )
        }
    }
}
