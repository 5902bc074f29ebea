package app.nativead

import android.content.Context
import ads.loader.LoaderScope
import app.ads.AdListener
import app.banner3.NativeAds
import app.common.AppLogger
import app.common.Flags
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.NativeAdCallback

abstract class BaseNativeAdLoader : AdListener {

    private var placementId: String = ""
    private var postback: String = ""
    private var category:String = ""
    private var lockCat:String = ""
    private var sp:String = ""

    /**
     * Must not be negative, because List.take throws for a negative count when results are
     * delivered.
     */
    internal var maximumAdsCount = 20

    /**
     * These setters store defaults used by every later loadAds call.
     */
    open fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    open fun setPostBack(postback: String) {
        this.postback = postback
    }

    open fun setCategories(category: String) {
        this.category = category
    }

    open fun setSpecificCategories(lockCat: String) {
        this.lockCat = lockCat
    }

    open fun setSearchByPackage(packageName: String) {
        sp = packageName
    }

    /**
     * Set the maximum ads count that should return at onAdsLoadedSuccessfully()
     *
     * @param maximumAdsCount the maximum number of ads
     */
    @Suppress("unused")
    open fun setMaxResults(maximumAdsCount: Int = 20) {
        this.maximumAdsCount = maximumAdsCount
    }

    /**
     * load and returns native ads.<br></br><br></br>
     *
     * @param postback Optional - a unique identifier to verify your impressions and clicks<br></br>
     * @param placementId Optional - loads ads for a different placement from the loader's placementId
     * @param callback a listener to this ad request
     *                  @param searchKeyWord additional search key to match keys by
     */
    @JvmOverloads
    fun loadAds(
        context: Context,
        callback: NativeAdCallback? = null,
        postback: String? = "",
        placementId: String = this.placementId,
        searchKeyWord: String = ""
    ) {
        // Every throwable is swallowed and reported to the callback as an error.
        try {
            val tag = "NATIVE_ADS"
            // start a fresh event log for this request
            if (Flags.SHOW_LOGS) {
                // Clears the events so the log shows only this request. This happens only when
                // SHOW_LOGS is on.
                AppLogger.events.clear()
                AppLogger.lastEventTime = System.currentTimeMillis()
            }
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.logError(tag, data = "SDK not Initialized initializing")
                // The SDK is initialized on the first load if it has not been initialized yet.
                AppnextSDK.getInstance().initialize(context)
            }
            // An empty placementId, or a null or empty postback, keeps the previously stored
            // value.
            if (placementId.isNotEmpty()) this.placementId = placementId
            if (!postback.isNullOrEmpty()) this.postback = postback
            AppLogger.recordEvent("loadAds")
            LoaderScope.loader.loadByAdUnit(
                context,
                this.placementId,
                this.postback,
                NativeAdsCallbackAdapter(
                    context,
                    this.placementId,
                    callback,
                    this
                ),
                NativeAds,
                null,
                category,
                lockCat,
                sp,
                searchKeyWord
            )
        } catch (ignore: Throwable) {
            callback?.onNativeAdsReceivedError(AppnextError("Internal error"))
        }
    }
}
