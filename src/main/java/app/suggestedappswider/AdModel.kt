/*
 * Adapts a placement id, banner type and optional category strings to AdData, though most getters
 * return a field unrelated to their name (getTitle yields sdkVersion, getClickUrl the placement
 * id). The signature answers come from the md5Key and hasAnyValue extensions applied to this
 * object.
 */
package app.suggestedappswider

import app.ads.AdData
import app.ads.hasAnyValue
import app.ads.md5Key
import app.banner3.BannerType

internal class AdModel(
    private val placementId: String,
    private val adUnitType: BannerType,
    private val sp: String? = "",
    private val categories: String? = "",
    private val specificCategories: String? = "",
) : AdData {
    private val sdkVersion = "3.0.0.15"
    private val tid = adUnitType.getPlacementCode()
    private val auid = adUnitType.getBannerCode()
    private val sk = ""

    override fun getTitle(): String = sdkVersion
    override fun getDescription(): String = tid
    override fun getImageUrl(): String = auid
    override fun getClickUrl(): String = placementId
    override fun getCategory(): String? = categories
    override fun getPackageName(): String? = specificCategories
    override fun getAdUnitId(): String? = sp
    override fun getPlacement(): BannerType = adUnitType
    override fun getIconUrl(): String = sk
    override fun getButtonText(): String = md5Key()

    override fun isInstalled(): Boolean = hasAnyValue()
    /**
     * True only when this object's md5Key matches the stored signature exactly.
     */
    override fun isEnabledFor(previousSignature: String): Boolean = md5Key() == previousSignature
}
