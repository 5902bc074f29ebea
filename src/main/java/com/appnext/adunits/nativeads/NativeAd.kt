/*
 * Loads native ads through BaseNativeAdLoader and reports what the app does with them. The
 * instance setters forward unchanged to the base loader, and loadAds starts the request.
 * Impression and click reporting sit in the companion object and go through the shared AppnextSDK
 * instance's repository, so they need no NativeAd instance and are keyed only by banner id and
 * placement id.
 */
package com.appnext.adunits.nativeads

import android.content.Context
import androidx.annotation.Keep
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.NativeAdCallback
import app.nativead.BaseNativeAdLoader

@Keep
class NativeAd : BaseNativeAdLoader() {

    override fun setPlacementId(placementId: String) {
        super.setPlacementId(placementId)
    }

    override fun setPostBack(postback: String) {
        super.setPostBack(postback)
    }

    override fun setCategories(category: String) {
        super.setCategories(category)
    }

    override fun setSpecificCategories(lockCat: String) {
        super.setSpecificCategories(lockCat)
    }

    override fun setSearchByPackage(packageName: String) {
        super.setSearchByPackage(packageName)
    }

    override fun setMaxResults(count: Int) {
        super.setMaxResults(count)
    }

    /**
     * Unlike the banner views, this passes a fixed null as the base call's third argument and
     * gives no way to supply a postback here, and the placement id is required rather than
     * defaulted.
     */
    fun loadAds(context: Context, placementId: String, listener: NativeAdCallback? = null, searchKeyWord: String = "") {
        super.loadAds(context, listener, null, placementId, searchKeyWord)
    }

    companion object {
        @Keep
        fun sendImpression(bannerId: String, placementId: String) {
            AppnextSDK.getInstance().sdkRepository.sendImpression(bannerId, placementId)
        }

        @Keep
        fun sendImpressionList(bannerIds: List<String>, placementId: String) {
            // The repository is fetched once and reused for every id, so an empty list sends
            // nothing and a repeated id is reported once per occurrence.
            val repository = AppnextSDK.getInstance().sdkRepository
            bannerIds.forEach {
                repository.sendImpression(it, placementId)
            }
        }

        @Keep
        fun sendClickAndOpen(bannerId: String, placementId: String) {
            AppnextSDK.getInstance().sdkRepository.sendClick(bannerId, placementId)
        }
    }
}
