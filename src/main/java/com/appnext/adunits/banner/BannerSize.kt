/*
 * Fixed banner formats, each pairing a width and height with a numeric id and the ad unit type it
 * loads as.
 */
package com.appnext.adunits.banner

import app.banner3.BannerType
import app.banner3.LargeBanner
import app.banner3.MediumRectangle
import app.banner3.SmallBanner
import app.banner3.SuggestedAppsBanner
import androidx.annotation.Keep

@Keep
enum class BannerSize(val width: Int, val height: Int, val id: Int, val adUnitType: BannerType) {
    SMALL_BANNER(320, 50, 1002, SmallBanner),
    LARGE_BANNER(320, 100, 1012, LargeBanner),
    MEDIUM_RECTANGLE(300, 250, 1022, MediumRectangle),
    /**
     * SUGGESTED_BANNER has the same 320 by 100 as LARGE_BANNER, so only its id and ad unit type
     * distinguish it.
     */
    SUGGESTED_BANNER(320, 100, 972, SuggestedAppsBanner)
}
