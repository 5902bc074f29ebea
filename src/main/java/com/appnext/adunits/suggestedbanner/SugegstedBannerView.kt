/*
 * Wraps SuggestedBannerViewBase as a public view whose setters and load and eCPM entry points
 * forward unchanged to the base. It matches BannerView except that there is no setSize, so the
 * size comes from the base view. The class holds no fields, so all configuration state lives in
 * the base.
 */
package com.appnext.adunits.suggestedbanner

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded
import suggestedbanner.SuggestedBannerViewBase

@Keep
class SugegstedBannerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : SuggestedBannerViewBase(context, attrs, defStyleAttr) {


    /**
     * A code-created view ends up with null attributes and style 0 once it reaches the
     * three-argument constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun setSmartBanner(isSmart: Boolean) {
        super.setSmartBanner(isSmart)
    }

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

    override fun setIsInRecyclerView() {
        super.setIsInRecyclerView()
    }

    @JvmOverloads
    fun load(context: Context, callbacks: AdCallbacks? = null, postback: String? = "", placementId: String = "", searchKeyword: String = "") {
        super.loadAds(context, callbacks, postback, placementId, searchKeyword)
    }

    /**
     * The eCPM value is delivered to the callback by the base getECPMInternal; the search keyword
     * defaults to empty.
     */
    @JvmOverloads
    fun getECPM(onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        super.getECPMInternal(onECPMLoaded, searchKeyword)
    }
}
