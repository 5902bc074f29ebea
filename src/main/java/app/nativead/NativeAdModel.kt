/*
 * Holds the parameters of one native ad request and exposes them through the AdData getters, each
 * returning one constructor value or a value derived from the banner type. Its md5Key result
 * serves as the button text and as the signature compared in isEnabledFor, so two models with the
 * same key count as the same request.
 */
package app.nativead

import app.ads.AdData
import app.ads.hasAnyValue
import app.ads.md5Key
import app.banner3.BannerType

class NativeAdModel(
    private val placementId: String,
    private val adUnitType: BannerType,
    private val categories: String?,
    private val specificCategories: String?,
    private val sp: String,
    private val sk: String,
) : AdData {

    /**
     * Fixed string returned by getTitle and written into toString.
     */
    private val sdkVersion: String = "3.0.0.15"
    private val tid: String = adUnitType.getPlacementCode()
    private val auid: String = adUnitType.getBannerCode()


    override fun getTitle(): String = sdkVersion

    override fun getDescription(): String = tid

    override fun getImageUrl(): String = auid

    override fun getClickUrl(): String = placementId

    override fun getCategory(): String? = categories

    override fun getPackageName(): String? = specificCategories

    override fun getAdUnitId(): String = sp

    override fun getPlacement(): BannerType = adUnitType

    override fun getIconUrl(): String = sk

    override fun toString(): String {
        return "NativeAdModel(VID='$sdkVersion', TID='$tid', AUID='$auid', placementID='$placementId', categories=$categories, specificCategories=$specificCategories, sp=$sp, sk=$sk, adUnitType=$adUnitType)"
    }

    override fun getButtonText(): String = this.md5Key()

    override fun isInstalled(): Boolean = hasAnyValue()

    override fun isEnabledFor(previousSignature: String): Boolean =
        this.md5Key() == previousSignature

}
