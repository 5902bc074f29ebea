/*
 * Exposes a banner view to apps as a thin subclass of BannerViewBase. Every setter and both public
 * entry points forward unchanged to the base, so sizing, targeting, loading and eCPM lookup all
 * run there. The class holds no fields, so any state the setters build up lives in the base view.
 */
package com.appnext.adunits.banner

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import app.banner.BannerViewBase
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded

@Keep
class BannerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : BannerViewBase(context, attrs, defStyleAttr) {


    /**
     * Both short constructors lead to the three-argument one: a code-created view gets null
     * attributes and a default style of 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun setSize(size: BannerSize) {
        super.setSize(size)
    }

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
     * Only the keyword is optional; the result arrives through the OnECPMLoaded callback passed to
     * the base getECPMInternal.
     */
    @JvmOverloads
    fun getECPM(onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        super.getECPMInternal(onECPMLoaded, searchKeyword)
    }
}
