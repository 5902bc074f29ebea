/*
 * Adapts a suggested banner's settings to the AdData shape used by the request code. Each getter
 * returns one setting, and fetchAppsResult sends them as the id, tid, vid, cat, lockcat, sp, sk
 * and auid query values. The placement and banner codes are taken from the banner type once, at
 * construction.
 */
package suggestedbanner

import app.ads.AdData
import app.ads.hasAnyValue
import app.ads.md5Key
import app.banner3.BannerType

/**
 * AdData carries configuration here: title is the SDK version, description the placement code,
 * imageUrl the banner code, clickUrl the placement id. Unlike the wider model, sp and sk are
 * required.
 */
internal class SuggestedBannerAdModel(
    val placementId: String,
    private val adUnitType: BannerType,
    private val categories: String?,
    private val specificCategories: String?,
    private val sp: String,
    private val sk: String
) : AdData {
    /**
     * A fixed version string, returned as the title and sent in the query as vid.
     */
    private val sdkVersion = "3.0.0.15"
    private val tid = adUnitType.getPlacementCode()
    private val auid = adUnitType.getBannerCode()

    override fun getTitle(): String = sdkVersion
    override fun getDescription(): String = tid
    override fun getImageUrl(): String = auid
    override fun getClickUrl(): String = placementId
    override fun getCategory(): String? = categories
    override fun getPackageName(): String? = specificCategories
    override fun getAdUnitId(): String = sp
    override fun getPlacement(): BannerType = adUnitType
    override fun getIconUrl(): String = sk
    /**
     * getButtonText returns the same md5Key value that isEnabledFor compares against, so a caller
     * can store it and later tell whether these settings changed.
     */
    override fun getButtonText(): String = md5Key()

    /**
     * Returns whatever hasAnyValue reports for this model.
     */
    override fun isInstalled(): Boolean = hasAnyValue()
    override fun isEnabledFor(previousSignature: String): Boolean = md5Key() == previousSignature

    /**
     * Labels use short names, with the SDK version shown as VID.
     */
    override fun toString(): String {
        return "NativeAdModel(VID='$sdkVersion', TID='$tid', AUID='$auid', placementID='$placementId', categories=$categories, specificCategories=$specificCategories, sp=$sp, sk=$sk, adUnitType=$adUnitType)"
    }

}
