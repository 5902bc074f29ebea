/*
 * Stores and serves ad data for the SDK. App lists and config live in the SharedPrefsCache
 * preferences, while a private "sharedPrefsWebCache" file holds web-cache strings and BNS URL
 * hashes. getAppsResult is the entry point for ad content: it returns cached offers JSON when the
 * stored signature allows it and the cache window is still open. Otherwise it falls through to
 * fetchAppsFromNetwork, which clears the ad's web-cache entries and then delegates to
 * fetchAppsResult. The click and impression helpers read the native-ads cache, splice in the
 * stored postback, fire a GET task, and open a browser or deep link. Most failures are caught, and
 * many are sent to crash reporters on background coroutines instead of being thrown.
 */
package app.network.send

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import app.ads.AdData
import app.analytics.dao.BASE_URL
import app.banner3.BannerType
import app.banner3.NativeAds
import analytics.payload.createPayload
import remote.ApiHolder
import app.crashreport.GetParamsCrashReporter
import app.crashreport.GetPostbackCrashReporter
import app.crashreport.SharedPrefsCache
import app.json.JsonParser
import app.common.AppLogger
import app.network.buildHeaders
import app.network.md5
import app.network.api.ApiClient
import app.network.api.RequestBuilder
import app.network.api.SuccessResult
import app.update.SdkVersionManager
import app.web.AdWebInterface
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestAppsConfigResponse
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestedAppsConfigSharedData
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.UpdateInfo
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.AppnextNativeApp
import com.appnext.nexdk.domain.model.NativeAdsCache
import com.appnext.nexdk.domain.model.NativeAppCacheResponse
import com.appnext.nexdk.domain.model.NativeAppResponse
import com.appnext.nexdk.domain.model.networkmodels.ErrorMessage
import com.appnext.nexdk.domain.model.networkmodels.Result
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Main repository for managing data operations in the SDK.
 */
class SdkRepository(
    internal val context: Context,
    internal val dataSource: SharedPrefsCache,
    webAppInterface: AdWebInterface,
    internal val baseApi: ApiHolder
) {
    /**
     * Background scope for crash reports. SupervisorJob keeps one failing launch from cancelling
     * the others started on it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * One file shared by the web cache (guarded by webCacheLock) and the BNS MD5 arrays (guarded
     * by urlCacheLock).
     */
    internal val prefs: SharedPreferences = context.getSharedPreferences("sharedPrefsWebCache", Context.MODE_PRIVATE)
    internal val sdkVersionManager = SdkVersionManager(context)
    /**
     * Overwritten on each getAppsResult call with the ad being resolved.
     */
    internal var currentAd: AdData? = null
    internal val jsonConverter = JsonParser

    /**
     * Replaced by saveSuggestAppsConfig with the value from the suggested-apps config, and true
     * until then.
     */
    internal var bnsEnabled = true
    /**
     * Gate for BNS de-duplication. While false, isUrlCached always returns false and setUrlToCache
     * stores nothing, so every BNS request is sent.
     */
    internal var uniqueRequestEnabled = false

    /**
     * Serializes getWebCache, setWebCache and clearWebCacheForKey, so a clear cannot interleave
     * with a write to a matching key.
     */
    val webCacheLock = Object()
    /**
     * Serializes the read-append-write of each MD5 array. Without it, two appends could both read
     * the old array and one hash would be lost.
     */
    val urlCacheLock = Object()

    // ---------- Native Apps ----------

    /**
     * Return the list of apps for the specified placement
     * @param placementId the placement id
     * @return the cached native apps, or an empty list if they cannot be parsed
     */
    fun getNativeApps(placementId: String): List<AppnextNativeApp> {
        // The native-ad list is stored under the NativeAds unit type and the placement id.
        val cacheJson = dataSource.getApps(NativeAds, placementId)
        return try {
            // Any parse failure, including a malformed cache entry, yields an empty list instead
            // of throwing.
            jsonConverter.fromJsonObject(cacheJson, NativeAppResponse::class.java).apps
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Return the post back URL used for clicks and impressions
     * @return the post back URL
     */
    fun getPostbackUrl(adUnitType: BannerType, placementId: String): String {
        // The key is "postback" followed by the unit type's string form and the placement id. A
        // read error is reported in the background and treated as no postback.
        val postback = runCatching {
            dataSource.sdkPrefs.getString("postback$adUnitType$placementId", "")
        }.getOrElse {
            GlobalScope.launch(Dispatchers.IO) {
                GetPostbackCrashReporter(it).report()
            }
            ""
        }
        // An empty postback leaves the "q=" parameter unchanged when sendImpression and sendClick
        // splice it in.
        return postback.orEmpty()
    }

    // ---------- Fetch Apps from Network ----------

    /**
     * If cache is invalid, fetch new list of apps for specified placement.
     */
    suspend fun fetchAppsFromNetwork(ad: AdData, lastAppsTimeStamp: Long, cachedAppsThreshold: Long): Result<*> {
        AppLogger.logDebug("APPS DATA", "Getting data from network")
        AppLogger.recordEvent("before getGenData")
        AppLogger.recordEvent("before getOffers Api")
        AppLogger.logInfo("fetch apps", "ad = $ad")
        return try {
            // Removes every web-cache entry whose key contains "<clickUrl>_<imageUrl>" before new
            // offers are fetched for this ad.
            clearWebCacheForKey("${ad.clickUrl}_${ad.imageUrl}")

            // fetchAppsResult receives this repository and the timing values that getAppsResult
            // already read.
            fetchAppsResult(this, ad, lastAppsTimeStamp, cachedAppsThreshold)
        } catch (e: Throwable) {
            // Any throwable, errors included, becomes a "No Ads" error result. The crash report
            // runs on scope, so the caller is not delayed.
            AppLogger.recordEvent("getOffers Api crash ${e.message}")
            scope.launch {
                fetchAppsCrashReport(e)
            }
            Result<String>().apply {
                errorObject = ErrorMessage("No Ads")
            }
        }
    }

    /**
     * Matching is by substring, so the key "a_b" also removes "x_a_b_1". All removals go through
     * one editor and are applied together, asynchronously.
     */
    fun clearWebCacheForKey(key: String) {
        synchronized(webCacheLock) {
            AppLogger.logDebug("SDKRepo", "clearWebCache for :$key")
            try {
                val spref = prefs.edit()
                prefs.all.keys.filter { it.contains(key) }.forEach {
                    spref.remove(it)
                    AppLogger.logDebug("SDKRepo", "remove key :$it")
                }
                spref.apply()
            } catch (e: Throwable) {
                AppLogger.logDebug("WebInterface", e.toString())
            }
        }
    }

    /**
     * Open an item in the browser; only https URLs are opened
     */
    fun openInBrowser(url: String) {
        try {
            AppLogger.logInfo("CLICK", "openInBrowser + -> $url")
            val uri = Uri.parse(url)

            val scheme = uri.scheme?.lowercase()

            if (scheme != "https") {
                return
            }

            val i = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets startActivity run from a context that may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } catch(e: Exception) {
            // Failures to start the activity, such as no app handling the URI, end here and are
            // reported rather than thrown.
            AppLogger.logError("CLICK", "Error opening URL in browser: ${e.message}")
            GlobalScope.launch(Dispatchers.IO) {
                openInBrowserCrashReport(e)
            }
        }
    }

    /**
     * Return the list of apps for specified placement from cache if valid,
     * otherwise fetch new list of apps
     */
    suspend fun getAppsResult(ad: AdData): Result<*> {
        currentAd = ad

        // The key joins clickUrl and placement with no separator. The default of 0 makes the
        // elapsed time huge, so a missing timestamp always fails the window check below.
        val lastAppsTimeStamp: Long = dataSource.cachePrefs.getLong("lastAppsCall-${ad.clickUrl}${ad.placement}", 0L)
        // defaults to three hours
        val cachedAppsThreshold = dataSource.cachePrefs.getLong("cached_apps_time${ad.placement}", 10800000L)

        // The signature last stored for this placement and clickUrl. A read error is reported and
        // treated as an empty signature.
        val previousSignature = runCatching {
            dataSource.sdkPrefs.getString("params${ad.placement}${ad.clickUrl}", "")
                ?: ""

        }.getOrElse {
            GlobalScope.launch(Dispatchers.IO) {
                GetParamsCrashReporter(it).report()
            }
            ""

        }
        // isEnabledFor decides from the stored signature whether the cache may be used. When it
        // refuses, the cache is skipped whatever its age.
        if (ad.isEnabledFor(previousSignature)) {
            // Example: with the default 10800000 ms threshold, a call stored 100 minutes ago
            // (6000000 ms) is inside the window. One stored 200 minutes ago goes to the network.
            if (System.currentTimeMillis() - lastAppsTimeStamp < cachedAppsThreshold) {
                // get apps from cache
                AppLogger.recordEvent("getResultFromCache before get string")

                val offersJsonString = dataSource.getApps(ad.placement, ad.clickUrl)
                AppLogger.recordEvent("getResultFromCache after get string")
                // A missing or empty cached string falls through to the network, even inside the
                // window.
                if (offersJsonString != null && offersJsonString.isNotEmpty()) {
                    AppLogger.logInfo(
                        "Caching",
                        " Returned apps for placementId:${ad.clickUrl}" +
                                " auid:${ad.placement}" +
                                " from cache " +
                                "passed: ${(System.currentTimeMillis() - lastAppsTimeStamp) / 60 / 1000} min " +
                                " threshold: ${cachedAppsThreshold / 60 / 1000} min"
                    )

                    // Cached JSON is returned as a 200 result without a network call and without
                    // updating the timestamp.
                    return Result<String>(offersJsonString, null, 200)
                }
            }
            AppLogger.logInfo("Caching", " No apps found in cache for placementId:${ad.clickUrl}")
        }

        // Reached when the signature check fails, the window has passed, or the cache was empty.
        return fetchAppsFromNetwork(ad, lastAppsTimeStamp, cachedAppsThreshold)
    }

    /**
     * Records the time of the last apps call for the ad.
     */
    fun saveResponseCache(ad: AdData) {
        AppLogger.logDebug("CACHE", "saving response cache for ad = ${ad.clickUrl} type = ${ad.placement}")
        dataSource.saveLastAppsCallTime(ad)
    }

    fun saveSuggestAppsConfig(response: SuggestAppsConfigResponse, adUnitType: BannerType) {
        try {
            // Minutes become milliseconds in Long arithmetic; for example, 180 minutes gives
            // 10800000 ms. The 60L keeps the product out of Int overflow.
            dataSource.saveCachedAppsTime(adUnitType, response.adsCachingTimeMinutes * 60L * 1000L)
            val json = jsonConverter.toJson(response.updateInfo)
            dataSource.saveUpdateInfo(json)
            // Nine config fields are bundled for persistence, with webViewTimeout widened to Long.
            val sharedModel = SuggestedAppsConfigSharedData(
                response.webViewTimeout.toLong(), response.urlAppProtection,
                response.shouldReportAnalytics, response.dlEnable,
                response.scoreRefreshTimeMin, response.nCluster, response.dlUrl,
                response.bnsEnabled, response.uniqueRequestEnabled
            )
            val sharedJson = jsonConverter.toJson(sharedModel)

            // The in-memory flags are set before the shared JSON is saved. They keep the new
            // values if saving throws, but stay unchanged if anything earlier in the block throws.
            bnsEnabled = response.bnsEnabled
            uniqueRequestEnabled = response.uniqueRequestEnabled

            dataSource.saveSharedData(sharedJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun sendAnalyticsEvent(event: AnalyticsEvent): Result<Boolean> {
        return try {
            // A new client is built for each event against BASE_URL.
            val apiClient = ApiClient(BASE_URL, RequestBuilder())
            val payloadModel = event.createPayload(context)
            val path = "/adminservice.asmx/analytics"
            // Each payload field becomes one query parameter. "event" carries the payload's events
            // and "operator" its operator_ field.
            val queryParams = mutableMapOf<String, Any?>()
            queryParams["pid"] = payloadModel.pid
            queryParams["event"] = payloadModel.events
            queryParams["did"] = payloadModel.did
            queryParams["time"] = payloadModel.time
            queryParams["answer"] = payloadModel.answer
            queryParams["action"] = payloadModel.action
            queryParams["tid"] = payloadModel.tid
            queryParams["operator"] = payloadModel.operator_
            queryParams["osid"] = payloadModel.osid
            queryParams["brand"] = payloadModel.brand
            queryParams["model"] = payloadModel.model
            queryParams["v_code"] = payloadModel.v_code
            queryParams["is_test"] = payloadModel.is_test
            queryParams["session_id"] = payloadModel.session_id
            queryParams["failure_reason"] = payloadModel.failure_reason
            queryParams["event_counter"] = payloadModel.event_counter
            queryParams["vid"] = payloadModel.vid
            queryParams["zid"] = payloadModel.zid
            queryParams["auid"] = payloadModel.auid
            queryParams["layoutId"] = payloadModel.layoutId
            queryParams["tidModule"] = payloadModel.tidModule
            queryParams["placementId"] = payloadModel.placementId

            val headers = context.buildHeaders()
            // Sent as a POST with an empty final argument. Only a SuccessResult counts as
            // delivered.
            val validResponse = app.network.api.PostRequestCoroutine(apiClient, path, queryParams, headers, "").execute()
            when (validResponse) {
                is SuccessResult -> {
                    AppLogger.logDebug("Acme Analytics", "Sending event = $payloadModel")
                    Result<Boolean>(true, null, 200, true)
                }
                else -> {
                    AppLogger.logError("Acme Analytics", "Sending event network error")
                    // A non-success response gives code -1, unlike the 200 of success.
                    Result<Boolean>(null, ErrorMessage("Internal error"), -1)
                }
            }

        } catch (e: Throwable) {
            // Any throwable, including one from payload creation, gives an error result carrying
            // its localized message. The report is launched on scope.
            scope.launch {
                sendAnalyticsEventCrashReport(e)
            }
            Result<Boolean>().apply {
                errorObject = ErrorMessage(e.localizedMessage)
            }
        }
    }

    suspend fun sendCrashReport(report: CrashReport): Boolean {
        try {
            val currentSdkVersion = "3.0.0.15"
            // Uses the cached advertising id and falls back to fetching it. If either step throws,
            // a fixed placeholder id is used instead.
            val googleId: String =
                runCatching { AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(
                    context
                ) }.getOrElse {
                    "00000000-0000-0000-0000-000000000000"
                }

            // The report is changed in place before sending, so the caller's object carries the id
            // and version afterwards.
            report.dId = googleId
            report.sdkVersion = currentSdkVersion
            AppLogger.logError("sendCrashReport", report.toString())
            val apiClient = ApiClient(BASE_URL, RequestBuilder())
            val path = "AdminService.asmx/ex"

            val headers = context.buildHeaders()

            val queryParams = mutableMapOf<String, Any?>()
            // The whole report goes in as a single "data" parameter. How it is serialized is left
            // to PostRequestCoroutine.
            queryParams["data"] = report

            return when (app.network.api.PostRequestCoroutine(apiClient, path, queryParams, headers, "").execute()) {
                is SuccessResult -> true
                else -> false
            }
        } catch (e: Throwable) {
            // Failures are only printed and return false. No crash report is launched from here.
            e.printStackTrace()
            return false
        }
    }

    fun getSuggestedAppsConfig(): SuggestedAppsConfigSharedData {
        // A missing key, an empty string and a parse failure all give a default config.
        val json = dataSource.cachePrefs.getString("config_shared_data", null) ?: ""
        if (json.isEmpty()) {
            return SuggestedAppsConfigSharedData()
        }
        return try {
            jsonConverter.fromJsonObject(json, SuggestedAppsConfigSharedData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            SuggestedAppsConfigSharedData()
        }
    }

    fun getBaseApi() = baseApi

    // ---------- Web Cache ----------

    fun getWebCache(key: String): String {
        synchronized(webCacheLock) {
            return try {
                AppLogger.logDebug("SDKRepo", "getWebCache key = $key")
                // An empty string stands for a missing key and for a read failure alike, so
                // callers cannot tell them apart.
                prefs.getString(key, "") ?: ""
            } catch (e: Throwable) {
                AppLogger.logDebug("SDKRepo", e.toString())
                ""
            }
        }
    }

    fun setWebCache(key: String, value: String) {
        synchronized(webCacheLock) {
            AppLogger.logDebug("SDKRepo", "setWebCache key = $key value = $value")
            try {
                // commit writes synchronously, unlike the apply in clearWebCacheForKey, so the
                // write is finished before the lock is released.
                prefs.edit().putString(key, value).commit()
            } catch (e: Throwable) {
                AppLogger.logDebug("WebInterface", e.toString())
            }
        }
    }

    // ------- BANNER - NATIVE + MARKET URL -------------
    fun getUpdateInfo(): UpdateInfo {
        // Falls back to a default UpdateInfo when nothing is stored or the JSON does not parse.
        val updateInfoStr = dataSource.cachePrefs.getString("cached_update_info", "") ?: ""
        return if (updateInfoStr.isNotEmpty()) {
            try {
                jsonConverter.fromJsonObject(updateInfoStr, UpdateInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                UpdateInfo()
            }
        } else UpdateInfo()
    }

    fun sendImpression(bannerId: String, placementId: String) {
        val cacheJson = dataSource.getApps(NativeAds, placementId)
        // Parses the native cache as NativeAppCacheResponse rather than the model getNativeApps
        // uses, to reach bannerId and pixelImp.
        val cachedApps = try {
            (jsonConverter.fromJsonObject(cacheJson, NativeAppCacheResponse::class.java)).apps
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList<NativeAdsCache>()
        }
        if (cachedApps.isEmpty()) {
            return
        }
        cachedApps.let { apps ->
            apps.find { it.bannerId == bannerId }?.let {
                val postBack = getPostbackUrl(NativeAds, placementId)
                // Example: with postback "PB", "x?q=&layout=" becomes "x?q=PB&layout=native".
                // replace hits every occurrence, and "layout=grid" would become
                // "layout=nativegrid".
                val impUrl = it.pixelImp.replace("q=", "q=${postBack}").replace("layout=", "layout=native")
                AppLogger.logDebug("TEST", "send impression for app = $it")

                // The request task gets the SDK singleton's repository, not this instance.
                val repo = AppnextSDK.getInstance().sdkRepository
                val key = NativeAds.getBannerCode()
                GlobalScope.launch(Dispatchers.IO) {
                    // The request key is "<placementId>_<banner code>_get". The task is launched
                    // on GlobalScope, so sendImpression returns before it completes.
                    SendGetRequestTask(repo, "${placementId}_${key}_get", impUrl).execute()
                }
            }
        }
    }

    fun sendClick(bannerId: String, placementId: String) {
        val cacheJson = dataSource.getApps(NativeAds, placementId)
        val cachedApps = try {
            (jsonConverter.fromJsonObject(cacheJson, NativeAppCacheResponse::class.java)).apps
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList<NativeAdsCache>()
        }
        if (cachedApps.isEmpty()) {
            return
        }
        cachedApps.find { it.bannerId == bannerId }?.let { app ->
            val postBack = getPostbackUrl(NativeAds, placementId)
            // Same postback and layout splicing as in sendImpression, applied to urlApp.
            val destUrl = app.urlApp.replace("q=", "q=${postBack}")
            AppLogger.logDebug("TEST", "send click for app = $app")
            val clickUrl = destUrl.replace("layout=", "layout=native")
            val repo = AppnextSDK.getInstance().sdkRepository
            val key = NativeAds.getBannerCode()
            GlobalScope.launch(Dispatchers.IO) {
                SendGetRequestTask(repo, "${placementId}_${key}_get", clickUrl).execute()
            }
            // Only "new" and "existing" (after trimming) navigate; any other goal sends the click
            // tracking only. Navigation uses the raw market_url or urlApp, not the spliced click
            // URL.
            val campaignGoal = app.campaignGoal.trim()
            when (campaignGoal) {
                "new" -> if (app.market_url.isNotEmpty()) { // deep link
                    openDeepLink(app.market_url)
                } else {
                    openInBrowser(app.urlApp)
                }
                "existing" -> openInBrowser(app.urlApp)
            }
        }
    }

    fun openDeepLink(url: String) {
        val errorPrefix = "openDeepLink + -> "
        try {
            AppLogger.logInfo("CLICK", errorPrefix + url)
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            // market links are accepted here as well as https. Any other scheme returns silently.
            val allowedSchemes = setOf("https", "market")

            if (scheme !in allowedSchemes) {
                return
            }

            // Opens only when Google Play services report SUCCESS. Otherwise the link is just
            // logged, even for https.
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            } else {
                AppLogger.logDebug("CLICK", "no google services on device")
            }
        } catch (e: Exception) {
            AppLogger.logError("CLICK", "Error: ${e.message}")
            GlobalScope.launch(Dispatchers.IO) {
                openStoreCrashReport(e)
            }
        }
    }

    // BNS
    // -------------------------------------------------------------------------------------------

    /**
     * Whether the MD5 of the url is already stored under the key; only when unique requests are enabled.
     */
    fun isUrlCached(key: String, url: String): Boolean {
        synchronized(urlCacheLock) {
            if (uniqueRequestEnabled.not()) return false
            return try {
                // URLs containing "applink" are never treated as cached.
                if (url.contains("applink")) return false
                val urlCache = prefs.getString(key, "") ?: ""
                if (urlCache.isEmpty()) return false
                // The stored value is a JSON array of MD5 strings. A malformed value throws and
                // yields false, so the request is sent again.
                val urlJson = JSONArray(urlCache)
                val md5 = url.md5()
                (0 until urlJson.length()).any { urlJson.getString(it) == md5 }
            } catch (e: Exception) {
                false
            }
        }
    }

    fun setUrlToCache(key: String, url: String) {
        synchronized(urlCacheLock) {
            if (uniqueRequestEnabled.not()) return
            AppLogger.logDebug("SDKRepo", "setUrlToCache key = $key value = $url")
            if (!url.contains("applink")) {
                try {
                    val urlCache = prefs.getString(key, "") ?: ""
                    // Appends with no duplicate check; sendBnsRequest calls isUrlCached first.
                    val urlJson = if (urlCache.isEmpty()) JSONArray() else JSONArray(urlCache)
                    urlJson.put(url.md5())
                    // apply writes to disk asynchronously.
                    prefs.edit().putString(key, urlJson.toString()).apply()
                } catch (e: Throwable) {
                    AppLogger.logDebug("WebInterface", e.toString())
                }
            }
        }
    }

    suspend fun sendBnsRequest(gaid: String, bannerIds: ArrayList<String>, cacheKey: String): Boolean {
        try {
            // An empty id list returns false before any request is made.
            if (bannerIds.isEmpty()) return false
            // Example: ids ["12", "34"] are sent as bids=12,34.
            val bids = bannerIds.joinToString(",")

            val apiClient = ApiClient(BASE_URL, RequestBuilder())
            val bnsPath = "AdminService.asmx/bns"
            val bnsQueryParams = mutableMapOf<String, Any?>()

            bnsQueryParams["aid"] = gaid
            bnsQueryParams["bids"] = bids

            // The full URL is built only as the de-duplication identity. The GET itself is built
            // from the path and params.
            val urlStringBns =
                apiClient.requestBuilder.buildUrl(BASE_URL, bnsPath, bnsQueryParams)

            if (isUrlCached(cacheKey, urlStringBns)) {
                AppLogger.logDebug("TEST", "BNS sent already , don't send again $urlStringBns")
                // A URL already sent counts as success with no network call.
                return true
            } else {
                val headers = context.buildHeaders()
                val validResponse = app.network.api.GetRequestCoroutine(apiClient, bnsPath, bnsQueryParams, headers).execute()

                return when (validResponse) {
                    is SuccessResult -> {
                        // Only a successful send is remembered, so a failed one is retried on the
                        // next call.
                        if (uniqueRequestEnabled) {
                            setUrlToCache(cacheKey, urlStringBns)
                        }
                        true
                    }
                    else -> false
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            scope.launch {
                sendBnsEventCrashReport(e)
            }
            return false
        }
    }
}
