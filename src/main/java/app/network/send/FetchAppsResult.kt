/*
 * Builds and runs the offers request for one ad load and wraps the answer in a Result. Gender
 * data, device, network, locale and SIM details are gathered first, each risky lookup guarded so
 * that a failure sends a fallback value instead of aborting the request. These are merged with
 * fields of the request model into one query map and sent as a single GET through the coroutine
 * wrapper. A success yields the response data with code 200, an error yields an internal-error
 * Result, and any other outcome yields the empty default.
 */
package app.network.send

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.appnext.network.core.NetworkResult
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.domain.model.networkmodels.ErrorMessage
import com.appnext.nexdk.domain.model.networkmodels.Result
import app.ads.AdData
import app.network.api.ApiClient
import app.network.api.RequestBuilder
import app.network.api.GetRequestCoroutine
import app.network.api.SuccessResult
import app.network.api.ErrorResult
import app.common.AppLogger
import app.network.NetworkUtils.getNetworkType
import app.network.buildHeaders
import app.network.serverUrl
import app.gender.GenderManager
import java.net.URLEncoder
import java.util.Locale

/**
 * startTime and thresholdMillis feed only the success log line; they change neither the request
 * nor the result.
 */
internal suspend fun fetchAppsResult(repository: SdkRepository, request: AdData, startTime: Long, thresholdMillis: Long): Result<*> {
    var serializableResult: Result<*> = Result<Any>()
    // The suggested-apps config supplies the download flag, refresh interval, cluster count and
    // URL passed to GenderManager.getGenderParams.
    val suggestedAppsConfig = repository.getSuggestedAppsConfig()
    // A null nCluster in the config falls back to 3 clusters. genderParams may be null, which
    // leaves the gms, gfs, g_cnt and mcn parameters null.
    var genderParams = GenderManager.getGenderParams(repository.context, suggestedAppsConfig.dlEnable, suggestedAppsConfig.scoreRefreshTimeMin, suggestedAppsConfig.nCluster ?: 3, suggestedAppsConfig.dlUrl)
    AppLogger.recordEvent("after getGenData")

    // The offers host goes through serverUrl, so the nexdk.server property can redirect the
    // request while the OfferSdkApi.aspx path below stays the same.
    val apiClient = ApiClient(serverUrl("https://offers.example/"), RequestBuilder())
    val headers = repository.context.buildHeaders()
    // Version fallback chain: key_html_return_version, then last_working_zip_version, then the
    // built-in "1.0.88".
    val zipVersion = repository.sdkVersionManager.prefs.getString("last_working_zip_version", "1.0.88") ?: ""
    val htmlReturnVersion = repository.sdkVersionManager.prefs.getString("key_html_return_version", zipVersion) ?: ""
    // The request model's fields are reused as query values; with SuggestedBannerAdModel, clickUrl
    // is the placement id, description the placement code, title the SDK version, packageName the
    // specific categories, adUnitId sp, iconUrl sk and imageUrl the banner code.
    val nacid = request.clickUrl
    val wid = request.description
    val advid = request.title
    val cat = request.category
    val lockcat = request.packageName
    val sp = request.adUnitId
    val sk = request.iconUrl
    // If the advertising id lookup throws, a fixed all-zero id is sent in its place.
    val did: String = try {
        // A cached advertising id is used when present; only otherwise is it looked up from the
        // context.
        AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(repository.context)
    } catch (e: Throwable) {
        "00000000-0000-0000-0000-000000000000"
    }

    val devn = try {
        // Encoded because the model string contains spaces. An encoding failure sends just
        // "android".
        URLEncoder.encode("android " + Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " " + Build.MODEL, "UTF-8")
    } catch (e: Throwable) {
        e.printStackTrace()
        "android"
    }

    // dosv carries the API level as a number, while devn repeats it inside its text.
    val dosv: Int = Build.VERSION.SDK_INT
    val dct = getNetworkType(repository.context)
    val lang = try {
        Locale.getDefault().language
    } catch (e: Throwable) {
        ""
    }

    // SIM operator code written as "MCC_MNC"
    var operatorName = ""
    try {
        val tm = repository.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The operator code is only read once the SIM is ready. Otherwise dcc is sent empty.
        if (tm.simState == TelephonyManager.SIM_STATE_READY) {

            val simOperator = tm.simOperator
            if (simOperator.length > 0) {
                // "31026" becomes "310_26". A code shorter than 3 characters throws here, and the
                // catch leaves operatorName empty.
                operatorName = (simOperator.substring(0, 3)
                        + "_"
                        + simOperator.substring(3))
            }
        }
    } catch (e: Throwable) {
    }
    val packageId = repository.context.packageName

    // The map mixes value types: dosv is an Int, and cat, lockcat and the four gender entries may
    // be null.
    val parameters = mapOf(
        "zip_version" to htmlReturnVersion,
        "id" to nacid,
        "tid" to wid,
        "vid" to advid,
        "cat" to cat,
        "lockcat" to lockcat,
        "sp" to sp,
        "sk" to sk,
        "did" to did,
        "devn" to devn,
        "dosv" to dosv,
        "dct" to dct,
        "lang" to lang,
        "dcc" to operatorName,
        "packageId" to packageId,
        "gms" to genderParams?.maleCount,
        "gfs" to genderParams?.femaleCount,
        "g_cnt" to genderParams?.appCount,
        "mcn" to genderParams?.categoriesMap,
        "auid" to request.imageUrl
    )

    val getRequestCoroutine = GetRequestCoroutine(
        client = apiClient,
        path = "OfferSdkApi.aspx",
        params = parameters,
        headers = headers
    )

    // Suspends until the request completes.
    val networkResult: NetworkResult = getRequestCoroutine.execute()
    var code: Int?
    when (networkResult) {
        is SuccessResult -> {
            // The raw response data becomes the success object, and the code is set to 200 here
            // rather than read from the response.
            serializableResult = Result(successObject = networkResult.data, code = 200, isFromNetwork = true)
            // Milliseconds are divided by 60 and then by 1000 to get whole minutes, so 150000 ms
            // logs as 2 min.
            AppLogger.logInfo("Caching", " Returned apps from network passed: " + (System.currentTimeMillis() - startTime) / 60 / 1000 + " min  threshold: " + thresholdMillis / 60 / 1000 + " min")
            AppLogger.logInfo("fetch apps", "Received network response successfully")
        }

        is ErrorResult -> {
            // This reads the code of the still-default result, before it is replaced. If that code
            // is null, -1 is used.
            code = serializableResult.code
            AppLogger.logError("fetch apps", "Network error: " + networkResult.exception)
            serializableResult = Result<Any>(errorObject = ErrorMessage("Internal error"), code = code ?: -1)
        }
        else -> {}
    }
    // Any other result type returns the default, empty Result.
    return serializableResult
}
