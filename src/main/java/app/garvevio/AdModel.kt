package app.garvevio

import app.ads.AdData
import app.ads.hasAnyValue
import app.ads.md5Key
import app.banner3.BannerType

/**
 * AdData fields carry configuration here: title is the SDK version, description and imageUrl the
 * placement and banner codes, clickUrl the placement id.
 */
internal class AdModel(
    private val placementId: String,
    private val adUnitType: BannerType,
    private val sp: String? = "",
    private val categories: String? = "",
    private val specificCategories: String? = "",
) : AdData {
    private val sdkVersion = "3.0.0.15"
    private val tid = adUnitType.placementCode
    private val auid = adUnitType.bannerCode
    private val sk = ""

    override val title: String get() = sdkVersion
    override val description: String get() = tid
    override val imageUrl: String get() = auid
    override val clickUrl: String get() = placementId
    override val category: String? get() = categories
    override val packageName: String? get() = specificCategories
    override val adUnitId: String? get() = sp
    override val placement: BannerType get() = adUnitType
    override val iconUrl: String get() = sk
    override val buttonText: String get() = md5Key

    override fun isInstalled(): Boolean = hasAnyValue
    /**
     * True only when md5Key equals the given signature exactly, case included.
     */
    override fun isEnabledFor(previousSignature: String): Boolean = md5Key == previousSignature
}
