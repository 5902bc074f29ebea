/*
 * Bridges the ad loader's AdCallbacks to a caller's NativeAdCallback for one placement. On success
 * it reads the SDK repository's native apps for that placement, filters them with NativeAppFilter,
 * trims them to the loader's maximumAdsCount and forwards them; errors are forwarded unchanged.
 * The limit is read from the loader at delivery time, so a later setMaxResults call still affects
 * a pending request.
 */
package app.nativead

import android.content.Context
import ads.loader.FilteredAdsErrorReporter
import app.common.AppLogger
import app.usecase.NativeAppFilter
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.domain.model.AppnextNativeApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NativeAdsCallbackAdapter(
    private val context: Context,
    private val placementId: String,
    private val callback: NativeAdCallback?,
    private val loader: BaseNativeAdLoader
) : AdCallbacks {

    override fun onAdClicked(packageName: String) {

    }

    override fun onAdImpressionReceived(packageName: String) {

    }

    override fun onViewError(error: AppnextError) {

    }

    override fun onViewLoadedSuccessfully() {
        AppLogger.logDebug("NATIVE_ADS", data =  "onViewLoadedSuccessfully")
    }

    override fun onAdsLoadedSuccessfully() {
        AppLogger.logDebug("NATIVE_ADS", data = "onAdsLoadedSuccessfully")
        val apps = getFilteredAds()
        // The logged list below is the untrimmed one; with 30 filtered apps and a limit of 20 the
        // callback gets 20 but the log shows 30.
        callback?.onNativeAdsReceivedSuccessful(apps.take(loader.maximumAdsCount))
        AppLogger.logAsync("NATIVE_ADS_RESPONSE", message = "apps = $apps")
    }

    override fun onAdsLoadedError(error: AppnextError) {
        AppLogger.logDebug("NATIVE_ADS", data = "onAdsLoadedError error = $error")
        callback?.onNativeAdsReceivedError(error)
    }

    private fun getFilteredAds(): List<AppnextNativeApp> {
        val apps = try {
            val sdk = AppnextSDK.getInstance()
            if (!sdk.isInitialized()) {
                AppLogger.logError("Appnext", data = "SDK not Initilized getFilteredAds")
                emptyList()
            } else {
                val (nativeApps, filtered) = NativeAppFilter(
                    AppnextSDK.getInstance().sdkRepository.getNativeApps(placementId),
                    context
                ).filterApps()
                nativeApps
            }
        } catch (ex: Throwable) {
            // A failure is reported on the IO dispatcher and becomes an empty list, so the success
            // callback still runs, with no apps.
            GlobalScope.launch(Dispatchers.IO) {
                FilteredAdsErrorReporter(ex).report()
            }
            emptyList()
        }
        return apps
    }

}
