/*
 * Wraps a placement ID, a banner type, category filters and two search values as an AdData record.
 * The fixed vid string and the type's placement and banner codes come back through getTitle,
 * getDescription and getImageUrl, and the other fields come back through the remaining getters.
 */
package app.banner

import app.ads.AdData
import app.ads.hasAnyValue
import app.ads.md5Key
import app.banner3.BannerType

class BannerAdModel(
    val placementId: String,
    val adUnitType: BannerType,
    val categories: String?,
    val specificCategories: String?,
    val sp: String,
    val sk: String
) : AdData {

    val vid = "3.0.0.15"
    val tid: String = adUnitType.getPlacementCode()
    val auid: String = adUnitType.getBannerCode()

    override fun getTitle(): String? = vid
    override fun getDescription(): String? = tid
    override fun getImageUrl(): String? = auid
    override fun getClickUrl(): String? = placementId
    override fun getCategory(): String? = categories
    override fun getPackageName(): String? = specificCategories
    override fun getAdUnitId(): String? = sp
    override fun getPlacement(): BannerType = adUnitType
    override fun getIconUrl(): String? = sk

    override fun toString(): String {
        return "BannerAdModel(VID='$vid', TID='$tid', AUID='$auid', " +
                "placementID='$placementId', categories=$categories, " +
                "specificCategories=$specificCategories, sp=$sp, " +
                "sk=$sk, adUnitType=$adUnitType)"
    }

    override fun getButtonText() = md5Key()
    override fun isInstalled() = hasAnyValue()
    /**
     * True only when md5Key() on this model equals the signature passed in, so callers can check
     * it against a key recorded earlier.
     */
    override fun isEnabledFor(previousSignature: String) = md5Key() == previousSignature
}
